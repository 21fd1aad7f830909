/*
 * Exercises home-region lookup, locating a friend, panorama, navigation and track screens end to
 * end. Each test calls the app's startIntent methods on a plain host Activity, rebuilds the
 * recorded intent with start, and checks map overlays, texts and toasts. friendWithPositions
 * prepares server data through CommonApiService by switching logins: it uploads positions as the
 * friend and then completes a friend request in both directions. Every controller built is taken
 * down after each test.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.fragment.AddressFragment;
import com.elnorex.phonelocation.help.NumberAddressDao;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 归属地, locate a friend, track and panorama, through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    /**
     * The application supplies the package name for NumberAddressDao and the package manager used
     * to register a map handler.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every controller from start, so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    /** The screen the app's startIntent methods are called from. */
    private Activity host;

    @Before
    public void setUp() {
        TestSupport.server();
        // A bare Activity only records the intents startIntent sends, and started() reads them
        // back.
        host = start(Activity.class, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        built.add(c);
        // One idle after setup runs work the screen posted while starting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The intent the app's own startIntent sent. */
    private Intent started() {
        // Returns and removes the oldest intent host recorded, or null if there is none. Each call
        // consumes one intent, so tests read it once per action.
        return shadowOf(host).getNextStartedActivity();
    }

    private static BaiduMap map(View root) {
        return ((MapView) root.findViewById(R.id.bmapView)).getMap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches label is clicked; if nothing matches, get(0) throws.
        found.get(0).performClick();
    }

    /** friend reports the given points (lat, lng pairs), then becomes me's friend; me stays logged in. */
    private static void friendWithPositions(String me, String friend, double... points) {
        CommonApiService api = HttpUtils.getInstance().getService(CommonApiService.class);
        TestSupport.login(friend, "pw");
        // Values are read in pairs, latitude first. For example, 39.90, 116.40, 39.91, 116.41
        // gives two reports, 地址0 and 地址1, so the second report is the friend's latest.
        for (int i = 0; i < points.length; i += 2) {
            Map<String, String> m = new HashMap<>();
            m.put("phone", friend);
            m.put("net", "wifi");
            m.put("address", "地址" + i / 2);
            m.put("latitude", String.valueOf(points[i]));
            m.put("longitude", String.valueOf(points[i + 1]));
            assertTrue(api.locationAdd(m).success());
        }
        TestSupport.login(me, "pw");
        // The request is sent as me. The friend then accepts the first entry of its request list,
        // which assumes no other request is pending for that number.
        assertTrue(api.requestFriend(new RequestFriendDto().setOtherUserName(friend).setFriendRemark("友")).success());
        TestSupport.login(friend, "pw");
        long id = api.requestList(new FriendListDto().setPageIndex(0)).getData().getContent().get(0).getId();
        assertTrue(api.processRequest(new ProcessRequestFriendDto().setRequestId(id).setAccept(true)).success());
        // The test ends logged in as me, which the screens opened afterwards rely on.
        TestSupport.login(me, "pw");
    }

    @Test
    public void addressTabRefusesBadNumberAndShowsHomeRegionOnMap() {
        TestSupport.login("13700000001", "pw");
        MainActivity main = start(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildAt(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressFragment) {
                tab = f.getView();
            }
        }
        BaiduMap map = map(tab);
        EditText et = tab.findViewById(R.id.etPhone);
        // "1380021" is refused at once with a toast, before any overlay is drawn.
        et.setText("1380021");
        tab.findViewById(R.id.tvQuery).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(map.getOverlays().isEmpty());

        et.setText("13802101234");
        tab.findViewById(R.id.tvQuery).performClick();
        // The lookup finishes asynchronously, so the test waits until a marker is added.
        TestSupport.idleUntil(() -> !map.getOverlays().isEmpty());
        Marker marker = (Marker) map.getOverlays().get(0);
        // For 13802101234 the marker sits at these coordinates with the ic_icon mipmap, and the
        // map is centred on it; the texts show 上海 上海, 021 and 中国移动.
        assertEquals(new LatLng(31.230416, 121.473701), marker.getPosition());
        assertEquals(R.mipmap.ic_icon, marker.getIcon().getResourceId());
        assertEquals(marker.getPosition(), map.getMapStatus().target);
        assertEquals("13802101234", text(tab, R.id.tvPhone));
        assertEquals("上海 上海", text(tab, R.id.tvAddressText));
        assertEquals("021", text(tab, R.id.tvAreaText));
        assertEquals("中国移动", text(tab, R.id.tvSIMTypeText));
    }

    @Test
    public void addressActivityOpensPanoramaAndHistoryAtTheFoundPoint() {
        AddressActivity.startIntent(host, true, "13320001234");
        AddressActivity a = start(AddressActivity.class, started());
        View root = a.getWindow().getDecorView();
        // The opened screen looks the number up by itself; the first overlay shows that the point
        // was found.
        TestSupport.idleUntil(() -> !map(root).getOverlays().isEmpty());
        assertEquals("广东 广州", text(root, R.id.tvAddressText));
        assertEquals("中国电信", text(root, R.id.tvSIMTypeText));
        LatLng guangzhou = new LatLng(23.129112, 113.264385);

        click(root, "全景");
        Intent panorama = started();
        assertEquals(PanoramaActivity.class.getName(), panorama.getComponent().getClassName());
        assertEquals(guangzhou, panorama.getParcelableExtra("latLng"));
        // With a point supplied, PanoramaActivity stays open; the null case is covered by the next
        // test.
        assertTrue(!start(PanoramaActivity.class, panorama).isFinishing());

        click(root, "历史轨迹");
        Intent history = started();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("13320001234", history.getStringExtra("phoneNumber"));
        assertEquals(guangzhou, history.getParcelableExtra("latLng"));
    }

    @Test
    public void panoramaWithoutPointSaysSoAndCloses() {
        PanoramaActivity.startIntent(host, null);
        // A null point makes the panorama screen finish straight away with a toast.
        assertTrue(start(PanoramaActivity.class, started()).isFinishing());
        assertEquals("暂无该位置，无法查看全景", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownOrShortNumberHasEmptyHomeRegionAndFindsNoPoint() {
        // Concatenating all four fields to "" proves each is an empty string rather than null,
        // since null would concatenate as "null". This holds for an unknown prefix, a six-digit
        // number and null.
        for (String phone : new String[]{"1999999", "138001", null}) {
            NumberAddressBean bean = NumberAddressDao.getLocation(phone, app.getPackageName());
            assertEquals("", bean.getProvince() + bean.getCity() + bean.getArea() + bean.getType());
        }
        AddressActivity.startIntent(host, true, "19999999999");
        View root = start(AddressActivity.class, started()).getWindow().getDecorView();
        // No overlay will ever appear here, so the wait is for the progress dialog to close
        // instead.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(map(root).getOverlays().isEmpty());
        assertEquals("", text(root, R.id.tvAddressText));
    }

    @Test
    public void locateFriendShowsLastPositionPanoramaNavigationAndTrack() {
        friendWithPositions("13700000011", "13700000012", 39.90, 116.40, 39.91, 116.41);
        LocationActivity.startIntent(host, "13700000012");
        LocationActivity a = start(LocationActivity.class, started());
        View root = a.getWindow().getDecorView();
        BaiduMap map = map(root);
        // Both points are uploaded, but the marker and the map centre are at the last one, 39.91,
        // 116.41, and the address text is 地址1.
        TestSupport.idleUntil(() -> !map.getOverlays().isEmpty());
        LatLng last = new LatLng(39.91, 116.41);
        assertEquals(last, ((Marker) map.getOverlays().get(0)).getPosition());
        assertEquals(last, map.getMapStatus().target);
        // The time is shown as month-day hour:minute, such as 定位时间:03-07 14:05.
        assertTrue(text(root, R.id.tvLocationTime).matches("定位时间:\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("地址1", text(root, R.id.tvAddress));

        root.findViewById(R.id.panorama).performClick();
        assertEquals(last, started().getParcelableExtra("latLng"));

        root.findViewById(R.id.navi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btMapOpen).performClick();
        // With no activity handling geo: intents, the dialog's open button only shows a toast.
        assertEquals("未安装地图应用，无法导航", ShadowToast.getTextOfLatestToast());
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registering an activity with an ACTION_VIEW, DEFAULT and geo filter gives the same click
        // a handler, so the next started intent is a geo URI beginning with the last point.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        root.findViewById(R.id.navi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btMapOpen).performClick();
        assertTrue(started().getDataString().startsWith("geo:39.91,116.41"));

        root.findViewById(R.id.switchover).performClick();
        // Switching to the track draws three overlays for two points: the line plus start and end
        // markers.
        TestSupport.idleUntil(() -> map(root).getOverlays().size() == 3);
        assertEquals("历史轨迹", text(root, R.id.toolbar_title));
        // A volume key leaves the screen in track mode; only the return button switches it back to
        // the locate-friend title.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("历史轨迹", text(root, R.id.toolbar_title));
        root.findViewById(R.id.iv_return).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("定位朋友", text(root, R.id.toolbar_title));
    }

    @Test
    public void friendWithoutPositionIsToldSo() {
        // No points are given, so the friend has no reported position.
        friendWithPositions("13700000021", "13700000022");
        LocationActivity.startIntent(host, "13700000022");
        LocationActivity a = start(LocationActivity.class, started());
        TestSupport.idleUntil(() -> "该好友暂未使用定位".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // Without a position the panorama button only repeats the toast and starts nothing.
        a.findViewById(R.id.btPanorama).performClick();
        assertEquals("该好友暂未使用定位", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());

        FragmentManager fm = a.getSupportFragmentManager();
        Fragment location = fm.findFragmentById(R.id.fragment_container);
        // Detaching and reattaching rebuilds the fragment's view, and the toast appears again, so
        // the position check runs on each view creation.
        fm.beginTransaction().detach(location).commitNow();
        ShadowToast.reset();
        fm.beginTransaction().attach(location).commitNow();
        TestSupport.idleUntil(() -> "该好友暂未使用定位".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackDrawsLineWithStartAndEndAndEmptyDaysSaySo() {
        // Three points are given. The line passes through all three, the start marker is the first
        // point and the end marker is the last one (39.92, 116.42), not the farthest one (39.95,
        // 116.45).
        friendWithPositions("13700000031", "13700000032", 39.90, 116.40, 39.95, 116.45, 39.92, 116.42);
        HistoryActivity.startIntent(host, "13700000032", null);
        HistoryActivity a = start(HistoryActivity.class, started());
        BaiduMap map = map(a.getWindow().getDecorView());
        TestSupport.idleUntil(() -> map.getOverlays().size() == 3);
        Polyline line = (Polyline) map.getOverlays().get(0);
        assertEquals(3, line.getPoints().size());
        Marker begin = (Marker) map.getOverlays().get(1);
        Marker end = (Marker) map.getOverlays().get(2);
        assertEquals(new LatLng(39.90, 116.40), begin.getPosition());
        assertEquals(R.mipmap.ic_start, begin.getIcon().getResourceId());
        assertEquals(new LatLng(39.92, 116.42), end.getPosition());
        assertEquals(R.mipmap.ic_end, end.getIcon().getResourceId());
        // start to end is about 2.8 km: the thresholds 2000000 .. 5000 m pass, so 3 + 10
        assertEquals(13f, map.getMapStatus().zoom, 0f);

        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // Tabs 1 and 2 hold days with no records; selecting one clears the map and shows that
        // day's toast.
        tabs.getTabAt(1).select();
        TestSupport.idleUntil(() -> "没有找到昨天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getOverlays().isEmpty());
        tabs.getTabAt(2).select();
        TestSupport.idleUntil(() -> "没有找到前天历史轨迹记录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
