package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.CommonApiServiceImpl;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import de.greenrobot.event.EventBus;

/**
 * The app's HTTP client. Every call is a POST of JSON to {server}/api/{name} carrying the login
 * token in the "token" header; the reply is JSON {code, message, data} (or the pay/home-region
 * beans). The server's address is the system property "phonelocation.server".
 */
public class HttpUtils {

    /** The code of a rejected (missing or unknown) token; the app then posts TokenEvent. */
    public static final int CODE_TOKEN = 401;

    private static final HttpUtils INSTANCE = new HttpUtils();

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, (JsonDeserializer<Timestamp>) (json, type, context) -> new Timestamp(json.getAsLong()))
            .create();
    private final CommonApiService commonApiService = new CommonApiServiceImpl(this);

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> service) {
        return service.cast(commonApiService);
    }

    /**
     * Blocking call; a network failure gives the answer {code: -1, message} read as the type.
     */
    public <T> T post(String name, Object body, Type type) {
        JsonElement reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("phonelocation.server", "http://127.0.0.1:8686") + "/api/" + name).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            LoginVO login = CacheUtils.getLoginData();
            if (login != null) {
                connection.setRequestProperty("token", login.getToken());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                reply = JsonParser.parseString(read(in));
            }
        } catch (IOException | RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -1);
            error.addProperty("message", "网络错误：" + e.getMessage());
            reply = error;
        }
        if (reply.isJsonObject() && reply.getAsJsonObject().has("code") && reply.getAsJsonObject().get("code").getAsInt() == CODE_TOKEN) {
            EventBus.getDefault().post(new TokenEvent());
        }
        return gson.fromJson(reply, type);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
