/*
 * Exercises the app's network classes (FriendInterface, LocationInterface, HistoryInterface,
 * PayDao, HttpUtils and HttpUtil) against the server whose base URL is in the phonelocation.server
 * system property, started by setUp through TestSupport.server(). The interface calls post their
 * answers on the EventBus. The test registers itself, collects every event in a synchronized list,
 * and await() polls the looper until an event of the wanted type arrives and removes it. phone()
 * hands out fresh numbers so accounts from different tests and runs are unlikely to meet, and
 * pushes() reads the pushes queued for an alias.
 */
package com.elnorex.phonelocation.net;

import com.elnorex.ad.utils.HttpUtil;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.HistoryInterface;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.LocationResponseBean;
import com.elnorex.phonelocation.bean.eventbus.GetRequestAddFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.TimeUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's net layer (InterfaceManager, PayDao, HttpUtil) against the in-process server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

    /**
     * Seeded from nanoTime modulo 100000, times 10, so each run starts at a different point. For
     * example, a remainder of 4321 gives 43210, and the first number is then 17690043211.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000) * 10);
    /**
     * Synchronized because events may be posted from other threads while the test thread scans the
     * list; await also locks it while iterating.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * PostThread delivers on the posting thread, and subscribing to Object captures events of
     * every type.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TestSupport.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static String phone() {
        // The number is the 1769 prefix plus the counter padded to seven digits, giving eleven
        // digits while the counter stays below 10000000.
        return String.format("1769%07d", NEXT.incrementAndGet());
    }

    /** Waits for the next posted event of the type, and takes it. */
    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type) {
        // A one-element array lets the lambda hand the match back out.
        Object[] found = new Object[1];
        TestSupport.idleUntil(() -> {
            synchronized (events) {
                for (Object e : events) {
                    if (type.isInstance(e)) {
                        found[0] = e;
                        // The match is removed so a later await of the same type gets the next
                        // event. Returning at once keeps the loop from iterating after the list
                        // changed.
                        events.remove(e);
                        return true;
                    }
                }
                return false;
            }
        });
        return (T) found[0];
    }

    private static List<JPushBean> pushes(String alias) throws Exception {
        // The poll answers a JSON array of strings, each itself a JSON JPushBean, hence the
        // two-stage parse.
        String json = HttpUtil.getHttp(System.getProperty("phonelocation.server") + "/push/poll?alias=" + alias);
        List<JPushBean> beans = new ArrayList<>();
        for (String m : new Gson().fromJson(json, String[].class)) {
            beans.add(new Gson().fromJson(m, JPushBean.class));
        }
        return beans;
    }

    @Test
    public void friendRequestAcceptedMakesBothFriends() throws Exception {
        // nobody is never logged in, and the server answers requests about that number with code
        // 101.
        String a = phone(), b = phone(), nobody = phone();
        TestSupport.login(b, "pb");
        // The later login becomes the current session, so the requests below are sent as a.
        TestSupport.login(a, "pa");
        FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(b));
        assertTrue(await(ApiQueryIsFriendResponse.class).success());
        FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(nobody));
        assertEquals(101, await(ApiQueryIsFriendResponse.class).getCode());
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(nobody).setFriendRemark("x"));
        assertEquals(101, await(ApiResponse.class).getCode());
        // Requesting oneself fails with a non-empty message.
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(a).setFriendRemark("me"));
        ApiResponse self = await(ApiResponse.class);
        assertFalse(self.success());
        assertTrue(self.getMessage().length() > 0);
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(b).setFriendRemark("老王"));
        assertTrue(await(ApiResponse.class).success());
        // The request reaches b as a push with REQUEST status.
        JPushBean pushed = pushes(b).get(0);
        assertEquals(FriendRequestStatusEnum.REQUEST, pushed.getRequestStatus());

        // Switches to b, who finds one page whose first pending request is from a, and accepts it.
        TestSupport.login(b, "pb");
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(0));
        GetRequestAddFriendListEvent list = await(GetRequestAddFriendListEvent.class);
        assertEquals(1, list.getTotalPage());
        assertEquals(a, list.getjPushBeanList().get(0).getUserName());
        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(list.getjPushBeanList().get(0).getId()).setAccept(true));
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
        PagedList<?> bFriends = await(PagedList.class);
        assertEquals(a, ((UserVO) bFriends.getContent().get(0)).getUserName());
        // The list and page events have been taken by now, so the single leftover event must be
        // the one the accept posted.
        assertTrue(events.size() == 1 && events.get(0) instanceof RequestFriendEvent); // an accept refreshes friend lists
        // a receives an ACCEPT push naming b.
        JPushBean answer = pushes(a).get(0);
        assertEquals(FriendRequestStatusEnum.ACCEPT, answer.getRequestStatus());
        assertEquals(b, answer.getOtherUserName());

        TestSupport.login(a, "pa");
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
        UserVO friend = (UserVO) await(PagedList.class).getContent().get(0);
        assertEquals(b, friend.getUserName());
        // The remark a gave in the request is kept on a's friend entry.
        assertEquals("老王", friend.getFriendRemark());
        FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(b));
        // Once they are friends, the check answers 102 and a new request fails.
        assertEquals(102, await(ApiQueryIsFriendResponse.class).getCode());
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(b));
        assertFalse(await(ApiResponse.class).success());
    }

    @Test
    public void declinedRequestLeavesNoFriends() throws Exception {
        String a = phone(), c = phone();
        TestSupport.login(c, "pc");
        TestSupport.login(a, "pa");
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(c).setFriendRemark("c"));
        assertTrue(await(ApiResponse.class).success());
        TestSupport.login(c, "pc");
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(0));
        long id = await(GetRequestAddFriendListEvent.class).getjPushBeanList().get(0).getId();
        // Declining posts no RequestFriendEvent, sends a DENIED push to a and leaves c's pending
        // list empty.
        FriendInterface.processRequest(new ProcessRequestFriendDto().setRequestId(id).setAccept(false));
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
        assertTrue(await(PagedList.class).getContent().isEmpty());
        assertTrue(events.isEmpty());
        assertEquals(FriendRequestStatusEnum.DENIED, pushes(a).get(0).getRequestStatus());
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(0));
        assertTrue(await(GetRequestAddFriendListEvent.class).getjPushBeanList().isEmpty());
    }

    @Test
    public void positionsReachFriendsOnly() {
        String a = phone(), b = phone(), stranger = phone();
        CommonApiService api = HttpUtils.getInstance().getService(CommonApiService.class);
        TestSupport.login(stranger, "ps");
        TestSupport.login(b, "pb");
        TestSupport.login(a, "pa");
        // The service methods return their answers directly, unlike the interface calls, so their
        // results are read without events.
        api.requestFriend(new RequestFriendDto().setOtherUserName(b));
        String today = TimeUtils.getMonthAndDayTimeFormat(0);
        QueryLocationHistoryDto todayOfA = new QueryLocationHistoryDto().setDay(today).setOtherUserName(a);
        // Positions are added through PayDao in the background, so today's history is polled until
        // each one appears.
        PayDao.getInstance().locationAdd(a, "WIFI", "北京", "39.9", "116.4");
        TestSupport.idleUntil(() -> api.history(todayOfA).getData().size() == 1);
        PayDao.getInstance().locationAdd(a, "WIFI", "上海", "31.2", "121.5");
        TestSupport.idleUntil(() -> api.history(todayOfA).getData().size() == 2);
        TestSupport.login(b, "pb");
        // b accepts a's request, which makes them friends and lets b read a's positions.
        api.processRequest(new ProcessRequestFriendDto().setRequestId(api.requestList(new FriendListDto()).getData().getContent().get(0).getId()).setAccept(true));

        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(a));
        LocationHistory last = await(LocationHistory.class);
        // The last location is the later of the two adds.
        assertEquals(31.2, last.getLatituide(), 1e-9);
        assertEquals("上海", last.getAddress());
        HistoryInterface.history(todayOfA);
        // The track comes back oldest first.
        List<?> track = await(List.class);
        assertEquals("北京", ((LocationHistory) track.get(0)).getAddress());
        assertFalse(((LocationHistory) track.get(0)).getLocationTime().after(((LocationHistory) track.get(1)).getLocationTime()));
        // Yesterday has no positions, so its list is empty.
        HistoryInterface.history(new QueryLocationHistoryDto().setDay(TimeUtils.getMonthAndDayTimeFormat(-1)).setOtherUserName(a));
        assertTrue(await(List.class).isEmpty());

        // A stranger gets a location with latitude 0 and an empty history.
        TestSupport.login(stranger, "ps");
        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(a));
        assertEquals(0, await(LocationHistory.class).getLatituide(), 0);
        HistoryInterface.history(todayOfA);
        assertTrue(await(List.class).isEmpty());
    }

    @Test
    public void membershipIsUnpaidAndOrdersAreChecked() {
        TestSupport.login(phone(), "pm");
        CommonApiService api = HttpUtils.getInstance().getService(CommonApiService.class);
        // A new user has no features, and the server lists three products.
        assertTrue(api.userFeatures(new BaseDto()).getData().isEmpty());
        List<ProductVO> products = api.products(new BaseDto()).getData();
        assertEquals(3, products.size());

        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        PayDao.getInstance().setPayCallback(new PayDao.PayCallback() {
            public void onPaySuccess() {
                errors.add("paid");
            }

            public void onPayStartGetPayInfo() {
            }

            public void onPayStopGetPayInfo() {
            }

            public void onPayError(String code, String msg) {
                errors.add(code + ":" + msg);
            }
        }).pay(PayDao.PayEnum.WEIXINPAY, products.get(0).getProductNo(), "0.01", products.get(0).getName(), "", "test");
        TestSupport.idleUntil(() -> !errors.isEmpty());
        assertEquals("3:价格与商品不符", errors.get(0));
        assertTrue(api.userFeatures(new BaseDto()).getData().isEmpty());
    }

    @Test
    public void homeRegionOfKnownAndUnknownNumbers() {
        TestSupport.login(phone(), "pq");
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        PayDao.getInstance().setLocationCallback(new PayDao.LocationCallback() {
            public void onLocationQuerySuccess(LocationResponseBean.LocationInfo info) {
                answers.add(info);
            }

            public void onStart() {
            }

            public void onStop() {
            }

            public void onError(String msg) {
                answers.add(msg);
            }
        }).locationQuery("13800100000");
        TestSupport.idleUntil(() -> !answers.isEmpty());
        LocationResponseBean.LocationInfo info = (LocationResponseBean.LocationInfo) answers.remove(0);
        assertEquals("北京", info.getCity());
        assertEquals("010", info.getAreaCode());
        PayDao.getInstance().locationQuery("10000000000");
        TestSupport.idleUntil(() -> !answers.isEmpty());
        assertTrue(answers.get(0) instanceof String);
    }

    @Test
    public void rejectedTokenAndNetworkFailureStillAnswer() {
        // With a token the server rejects, the call posts a TokenEvent as well as a failed
        // ApiResponse, and the add-friend list answer carries a null list.
        CacheUtils.setLoginData(new Gson().fromJson("{\"userName\":\"1\",\"token\":\"bogus\"}", LoginVO.class));
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName("13800100000"));
        await(TokenEvent.class);
        assertFalse(await(ApiResponse.class).success());
        FriendInterface.requestGetAddFriendList(new FriendListDto());
        assertNull(await(GetRequestAddFriendListEvent.class).getjPushBeanList());

        String server = System.getProperty("phonelocation.server");
        // Port 1 on loopback is expected to refuse the connection. The friend list then answers
        // empty, and the check answers code -1 with a network-error message. The finally block
        // restores the address for later tests.
        System.setProperty("phonelocation.server", "http://127.0.0.1:1");
        try {
            FriendInterface.friendList(new FriendListDto());
            assertTrue(await(PagedList.class).getContent().isEmpty());
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName("13800100000"));
            ApiQueryIsFriendResponse failed = await(ApiQueryIsFriendResponse.class);
            assertEquals(-1, failed.getCode());
            assertTrue(failed.getMessage().startsWith("网络错误"));
        } finally {
            System.setProperty("phonelocation.server", server);
        }
    }

    @Test
    public void geocoderAnswersTheTableCitiesSentInChinese() throws Exception {
        // Doubled percent signs survive String.format, so only %s is filled, with the address
        // passed as raw Chinese text.
        String url = "http://api.map.baidu.com/geocoder?address=%s&output=json&key=YOUR_BAIDU_MAP_KEY&city=%%E5%%8C%%97%%E4%%BA%%AC%%E5%%B8%%82";
        String shenzhen = HttpUtil.getHttp(String.format(url, "深圳"));
        // The Shenzhen answer must hold OK and a latitude of 22.54, while the Lhasa answer must
        // not hold OK.
        assertTrue(shenzhen, shenzhen.contains("\"OK\"") && shenzhen.contains("22.54"));
        assertFalse(HttpUtil.getHttp(String.format(url, "拉萨")).contains("\"OK\""));
    }

    @Test
    public void linqJoinsMappedItems() {
        // map turns each item into a string, and join puts the separator between them; an empty
        // list joins to the empty string.
        assertEquals("#1,#2,#3", Linq.of(Arrays.asList(1, 2, 3)).map(i -> "#" + i).join(","));
        assertEquals("", Linq.of(Collections.<Integer>emptyList()).map(i -> "#" + i).join(","));
    }
}
