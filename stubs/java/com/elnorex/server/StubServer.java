// Stand-in for the app's backend, which cannot be had here.
// Plain HTTP on 127.0.0.1, data in memory. Wire protocol: POST /api/<name> with a JSON body and the
// login token in the "token" header; the reply is JSON {code, message, data} (code 0 = success,
// 401 = missing/unknown token), except pay and locationQuery, which answer {head: {resultCode,
// resultMsg}, data} (resultCode "0" = success). GET /push/poll?alias=<userName> returns the pending
// push messages (a JSON array of strings). As an HTTP proxy target it answers the Baidu geocoder
// GET http://api.map.baidu.com/geocoder?address=CITY&output=json... for the cities of the
// number-segment table. Reads stubs/catalogue.json and src/main/assets/number_segments.txt from
// the working directory.
package com.elnorex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class StubServer {

    private static final int PAGE_SIZE = 20;

    private static class Account {
        String password;
        final Map<String, String> friends = new LinkedHashMap<>(); // friend -> my remark for them
        final List<Object> features = new ArrayList<>(); // nothing grants one: nothing pays here
    }

    private static class FriendRequest { // JSON shape of the app's JPushBean
        long id;
        String userName;
        String otherUserName;
        String requestStatus = "REQUEST";
        transient String remark;
    }

    private static class Position { // JSON shape of the app's LocationHistory
        String userName;
        double latituide;
        double logituide;
        String address;
        transient String net;
        long locationTime;
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> userName
    private final List<FriendRequest> requests = new ArrayList<>();
    private final Map<String, List<Position>> positions = new HashMap<>();
    private final Map<String, List<String>> pushes = new HashMap<>();
    private final Map<String, String[]> segments = new HashMap<>(); // prefix7 -> province, city, areaCode, cardType
    private final Map<String, double[]> cities = new HashMap<>();
    private final List<Map<String, Object>> catalogue;
    private final PrivateKey orderKey;
    private long nextId = 1;

    private StubServer(HttpServer http) throws IOException, GeneralSecurityException {
        this.http = http;
        for (String line : Files.readAllLines(Paths.get("src/main/assets/number_segments.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split(",");
            if (fields.length == 5) {
                segments.put(fields[0], new String[]{fields[1], fields[2], fields[3], fields[4]});
            }
        }
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(reader, new TypeToken<List<Map<String, Object>>>() {}.getType());
        }
        cities.put("北京", new double[]{39.915119, 116.403963});
        cities.put("上海", new double[]{31.230416, 121.473701});
        cities.put("广州", new double[]{23.129112, 113.264385});
        cities.put("深圳", new double[]{22.543099, 114.057868});
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The signing key is generated afresh at each start and kept only in memory, so Alipay or
        // WeChat would not verify orders signed with it. Only the shape of the signed order string
        // and request matches what their SDKs take.
        orderKey = generator.generateKeyPair().getPrivate();
        http.createContext("/api/", this::api);
        http.createContext("/push/poll", exchange -> reply(exchange, poll(query(exchange).get("alias"))));
        http.createContext("/geocoder", exchange -> reply(exchange, geocode(query(exchange).get("address"))));
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.getInteger("server.port", 8686));
        System.out.println("Server stand-in on http://127.0.0.1:" + server.getPort());
    }

    // ---- transport ----

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void reply(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static Map<String, Object> head(String resultCode, String resultMsg, Object data) {
        return obj("head", obj("resultCode", resultCode, "resultMsg", resultMsg), "data", data);
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        JsonObject body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, answer(400, "请求格式错误", null));
            return;
        }
        Object result;
        synchronized (this) {
            String user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            if (name.equals("login")) {
                result = login(text(body, "userName"), text(body, "password"));
            } else if (user == null) {
                result = answer(401, "登录失效，请重新登录", null);
            } else {
                try {
                    result = call(name, user, body);
                } catch (RuntimeException e) {
                    result = answer(400, "请求格式错误：" + e, null);
                }
            }
        }
        reply(exchange, result);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private Object call(String name, String user, JsonObject body) {
        Account me = accounts.get(user);
        switch (name) {
            case "userFeatures":
                return answer(0, "", me.features);
            case "products":
                return answer(0, "", catalogue);
            case "requestFriend":
                return requestFriend(user, text(body, "otherUserName"), text(body, "friendRemark"));
            case "requestList":
                return answer(0, "", page(requests.stream().filter(r -> r.otherUserName.equals(user) && r.requestStatus.equals("REQUEST"))
                        .collect(Collectors.toList()), body.get("pageIndex").getAsInt()));
            case "processRequest":
                return processRequest(user, body.get("requestId").getAsLong(), body.get("accept").getAsBoolean());
            case "friendList":
                return answer(0, "", page(me.friends.entrySet().stream().map(e -> obj("userName", e.getKey(), "friendRemark", e.getValue()))
                        .collect(Collectors.toList()), body.get("pageIndex").getAsInt()));
            case "isNotFriend": {
                String other = text(body, "otherUserName");
                return !accounts.containsKey(other) ? answer(101, "该号码未安装本软件", null)
                        : me.friends.containsKey(other) ? answer(102, "已经是好友", null) : answer(0, "", null);
            }
            case "locationAdd":
                return locationAdd(user, body);
            case "lastLocation":
            case "history":
                return positions(name, user, text(body, "otherUserName"), text(body, "day"));
            case "locationQuery": {
                String phone = text(body, "phone");
                String[] segment = phone.length() >= 7 ? segments.get(phone.substring(0, 7)) : null;
                return segment == null ? head("1", "未查到该号码的归属地", null)
                        : head("0", "成功", obj("province", segment[0], "city", segment[1], "areaCode", segment[2], "cardType", segment[3]));
            }
            case "pay":
                return pay(body);
            default:
                return answer(404, "未知接口 " + name, null);
        }
    }

    // ---- accounts ----

    private Object login(String userName, String password) {
        if (userName.isEmpty() || password.isEmpty()) {
            return answer(1, "请输入手机号和密码", null);
        }
        Account account = accounts.get(userName);
        if (account == null) {
            account = new Account();
            account.password = password;
            accounts.put(userName, account);
        } else if (!account.password.equals(password)) {
            return answer(2, "密码错误", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, userName);
        return answer(0, "登录成功", obj("userName", userName, "token", token, "userFeatures", account.features));
    }

    // ---- friends ----

    private Object requestFriend(String user, String other, String remark) {
        if (other.equals(user)) {
            return answer(103, "不能添加自己为好友", null);
        }
        if (!accounts.containsKey(other)) {
            return answer(101, "该号码未安装本软件", null);
        }
        if (accounts.get(user).friends.containsKey(other)) {
            return answer(102, "已经是好友", null);
        }
        FriendRequest request = new FriendRequest();
        request.id = nextId++;
        request.userName = user;
        request.otherUserName = other;
        request.remark = remark;
        requests.add(request);
        push(other, request);
        return answer(0, "发送请求成功", null);
    }

    private Object processRequest(String user, long requestId, boolean accept) {
        for (FriendRequest request : requests) {
            if (request.id == requestId && request.otherUserName.equals(user) && request.requestStatus.equals("REQUEST")) {
                request.requestStatus = accept ? "ACCEPT" : "DENIED";
                if (accept) {
                    accounts.get(request.userName).friends.put(user, request.remark);
                    accounts.get(user).friends.put(request.userName, null);
                }
                push(request.userName, request);
                return answer(0, "", null);
            }
        }
        return answer(104, "没有这个好友请求", null);
    }

    private static Map<String, Object> page(List<?> all, int pageIndex) {
        int from = Math.min(Math.max(pageIndex, 0) * PAGE_SIZE, all.size());
        return obj("content", all.subList(from, Math.min(from + PAGE_SIZE, all.size())),
                "totalPages", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private void push(String alias, Object message) {
        pushes.computeIfAbsent(alias, a -> new ArrayList<>()).add(gson.toJson(message));
    }

    private synchronized List<String> poll(String alias) {
        List<String> messages = pushes.remove(alias);
        return messages == null ? Collections.emptyList() : messages;
    }

    // ---- locations ----

    private Object locationAdd(String user, JsonObject body) {
        if (!text(body, "phone").equals(user)) {
            return answer(105, "只能上报自己的位置", null);
        }
        Position position = new Position();
        try {
            position.latituide = Double.parseDouble(text(body, "latitude"));
            position.logituide = Double.parseDouble(text(body, "longitude"));
        } catch (NumberFormatException e) {
            return answer(106, "位置错误", null);
        }
        position.userName = user;
        position.address = text(body, "address");
        position.net = text(body, "net");
        position.locationTime = System.currentTimeMillis();
        positions.computeIfAbsent(user, u -> new ArrayList<>()).add(position);
        return answer(0, "", null);
    }

    private Object positions(String name, String user, String other, String day) {
        if (!other.equals(user) && !accounts.get(user).friends.containsKey(other)) {
            return answer(103, "对方不是您的好友", null);
        }
        List<Position> all = positions.getOrDefault(other, Collections.emptyList());
        if (name.equals("lastLocation")) {
            return answer(0, "", all.isEmpty() ? null : all.get(all.size() - 1));
        }
        long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (ParseException e) {
            return answer(107, "日期格式应为 yyyy-MM-dd", null);
        }
        long end = start + 24L * 3600 * 1000;
        return answer(0, "", all.stream().filter(p -> p.locationTime >= start && p.locationTime < end)
                .sorted((a, b) -> Long.compare(a.locationTime, b.locationTime)).collect(Collectors.toList()));
    }

    // ---- membership ----

    private Object pay(JsonObject body) {
        Map<String, Object> product = catalogue.stream().filter(p -> p.get("productNo").equals(text(body, "viptypeno"))).findFirst().orElse(null);
        if (product == null) {
            return head("2", "没有这个会员商品", null);
        }
        double price;
        try {
            price = Double.parseDouble(text(body, "payprice"));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (price != (Double) product.get("price")) {
            return head("3", "价格与商品不符", null);
        }
        String orderNo = "SO" + (nextId++);
        String amount = String.format("%.2f", price);
        try {
            switch (text(body, "payplatformno")) {
                case "1000": { // Alipay app-pay order string, signed (RSA2)
                    String content = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + gson.toJson(obj("out_trade_no", orderNo, "total_amount", amount,
                            "subject", product.get("name"), "product_code", "QUICK_MSECURITY_PAY"))
                            + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "&version=1.0";
                    StringBuilder order = new StringBuilder();
                    for (String pair : content.split("&")) {
                        int eq = pair.indexOf('=');
                        order.append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8")).append('&');
                    }
                    return head("0", "", obj("payplatformno", "1000", "payorder", order + "sign=" + URLEncoder.encode(sign(content), "UTF-8")));
                }
                case "2000": { // WeChat app-pay request, signed
                    Map<String, Object> request = obj("appId", "YOUR_WEIXIN_APP_ID", "partnerId", "1900000109", "prepayId", "wx" + orderNo,
                            "nonceStr", UUID.randomUUID().toString().replace("-", ""), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                            "packageValue", "Sign=WXPay");
                    request.put("sign", sign(request.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining("&"))));
                    return head("0", "", obj("payplatformno", "2000", "payorder", gson.toJson(request)));
                }
                default:
                    return head("4", "不支持的支付方式", null);
            }
        } catch (IOException | GeneralSecurityException e) {
            return head("5", "下单失败：" + e.getMessage(), null);
        }
    }

    private String sign(String content) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(orderKey);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    // ---- geocoder ----

    private Map<String, Object> geocode(String address) {
        // Only the four cities put into cities by the constructor resolve, with one trailing 市
        // dropped. Any other address gives status NO_RESULT, unlike Baidu's geocoder, which is not
        // limited to a fixed list. The output and key query parameters are ignored here.
        double[] at = address == null ? null : cities.get(address.endsWith("市") ? address.substring(0, address.length() - 1) : address);
        return at == null ? obj("status", "NO_RESULT")
                : obj("status", "OK", "result", obj("location", obj("lng", at[1], "lat", at[0]), "level", "城市"));
    }
}
