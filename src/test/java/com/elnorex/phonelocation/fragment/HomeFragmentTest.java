/*
 * Robolectric tests for the home tab of MainActivity. setUp logs a user in, and start() grants the
 * location and storage permissions, builds the activity and returns the HomeFragment found among
 * the support fragments; tearDown destroys whatever controller the test built. A helper feeds
 * simulated GPS locations, which the fragment marks on the Baidu map and caches through
 * CacheInteracter. Depending on the is_save_history and save_time preferences, it also uploads
 * them to the server. Other tests follow clicks from the fragment into dialogs, the popup menu,
 * PayActivity, AddressActivity, AddFriendActivity and the address tab.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.LocationDialog;
import com.elnorex.phonelocation.dialog.QueryPhoneDialog;
import com.elnorex.phonelocation.help.PopupWindowUtil;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Every test must assign this, because tearDown uses it without a null check.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.login("13900000005", "123456");
    }

    /**
     * Granted as one set. The location-start test grants exactly these four and answers the
     * RxPermissions request with four zero results, zero being PERMISSION_GRANTED.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private HomeFragment start() {
        // Granting before setup lets the activity find the permissions already held, so locating
        // starts without a request round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idles so fragment transactions and posted work finish before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (HomeFragment) find(HomeFragment.class);
    }

    /**
     * Returns the first attached fragment that is an instance of the given class, or null if the
     * manager holds none.
     */
    private android.support.v4.app.Fragment find(Class<?> type) {
        for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Advances the main looper clock by 11 seconds before each simulated location, then idles
     * afterwards so the listener's main-thread work runs before the caller asserts.
     */
    private void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Wall time and elapsed-realtime nanos are both set to now, giving the location a current
        // timestamp.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownPositionIsMarkedAndUploadedOnlyWhenOnAndDue() {
        // Upload is off and there is no last save time, so the first location should only be
        // marked and cached, leaving save_time at its default of 0.
        SharePreferenceUtils.put("is_save_history", false);
        SharePreferenceUtils.remove("save_time");
        HomeFragment home = start();
        BaiduMap map = ((MapView) home.getView().findViewById(R.id.bmapView)).getMap();

        fix(31.23, 121.47);
        // The map holds a single overlay, the own-position marker, and the camera target is
        // centred on it.
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals(new LatLng(31.23, 121.47), marker.getPosition());
        assertEquals(R.mipmap.ic_icon, marker.getIcon().getResourceId());
        assertEquals(marker.getPosition(), map.getMapStatus().target);
        assertEquals(31.23, new CacheInteracter(controller.get()).getLatitude(), 1e-9);
        assertEquals(0, SharePreferenceUtils.getLong("save_time", 0));

        // Upload is on, but the last save was one minute ago. The next location moves the marker
        // without adding a second overlay, and save_time stays untouched, so one minute is still
        // inside the upload interval.
        SharePreferenceUtils.put("is_save_history", true);
        long recent = System.currentTimeMillis() - 60_000;
        SharePreferenceUtils.put("save_time", recent);
        fix(31.24, 121.48);
        assertEquals(1, map.getOverlays().size());
        assertEquals(recent, SharePreferenceUtils.getLong("save_time", 0));

        // Six minutes ago is past the interval, so this location is uploaded and save_time is
        // stamped with the current time. The poll then reads the server until this user's last
        // location returns latitude 31.25.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 6 * 60_000L);
        fix(31.25, 121.49);
        assertTrue(System.currentTimeMillis() - SharePreferenceUtils.getLong("save_time", 0) < 60_000);
        TestSupport.idleUntil(() -> {
            LocationHistory last = HttpUtils.getInstance().getService(CommonApiService.class)
                    .lastLocation(new LastLocationDto().setOtherUserName("13900000005")).getData();
            return last != null && last.getLatituide() == 31.25;
        });
    }

    @Test
    public void locatingStartsOnceThePermissionsAreGranted() {
        // Built without granting first, so no location listener is registered until the permission
        // result arrives.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLocationManager locations = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Delivers the result straight to the RxPermissions fragment with request code 1 and four
        // zeros, which makes the app start location updates.
        controller.get().getSupportFragmentManager().findFragmentByTag("RxPermissions")
                .onRequestPermissionsResult(1, PERMISSIONS, new int[4]);
        assertFalse(locations.getLocationUpdateListeners().isEmpty());

        // the next start after that granted round finds everything held
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void payButtonOnlyForNonMembers() {
        HomeFragment home = start();
        View btPay = home.getView().findViewById(R.id.btPay);
        assertEquals(View.VISIBLE, btPay.getVisibility());
        // For a non-member, the pay button is visible and opens PayActivity.
        btPay.performClick();
        assertEquals(PayActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // After the user becomes a member, a pause and resume lets the fragment re-read membership
        // and hide the button.
        TestSupport.makeMember();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, btPay.getVisibility());
    }

    @Test
    public void phoneQuerySwitchesToAddressTab() {
        HomeFragment home = start();
        // The query dialog's phone lookup dismisses the dialog and switches to the address tab,
        // passing the number in the fragment arguments under EXTRA_PHONE_NUMBER.
        home.getView().findViewById(R.id.btQuery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QueryPhoneDialog);
        ((EditText) dialog.findViewById(R.id.etPhone)).setText("13800100000");
        dialog.findViewById(R.id.tvPhoneQuery).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        AddressFragment address = (AddressFragment) find(AddressFragment.class);
        assertFalse(address.isHidden());
        assertTrue(home.isHidden());
        assertEquals("13800100000", address.getArguments().getString(AddressFragment.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void popupSecondItemSwitchesToAddressTab() {
        HomeFragment home = start();
        // The second popup item also switches tabs, but without a number, so that argument reads
        // null.
        home.getView().findViewById(R.id.tvSelectLocation).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.menu_item2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        AddressFragment address = (AddressFragment) find(AddressFragment.class);
        assertFalse(address.isHidden());
        assertTrue(home.isHidden());
        assertNull(address.getArguments().getString(AddressFragment.EXTRA_PHONE_NUMBER));
    }

    @Test
    public void popupGoesTopRightWithoutAnchorAndAboveWithoutRoomBelow() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With a null anchor the helper returns {0, 0}.
        View content = View.inflate(controller.get(), R.layout.popup_dashang, null);
        assertArrayEquals(new int[]{0, 0}, PopupWindowUtil.calculatePopWindowPos(null, content));

        FrameLayout root = controller.get().findViewById(android.R.id.content);
        View anchor = new View(controller.get());
        // An anchor at the bottom of the content leaves no room below, so the popup's y is the
        // anchor's top minus the content's measured height. For example, an anchor at y 500 with
        // content 120 tall gives y 380.
        root.addView(anchor, new FrameLayout.LayoutParams(50, 50, android.view.Gravity.BOTTOM));
        shadowOf(Looper.getMainLooper()).idle();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        int[] pos = PopupWindowUtil.calculatePopWindowPos(anchor, content);
        assertEquals(loc[1] - content.getMeasuredHeight(), pos[1]);
    }

    @Test
    public void friendQueryIsAnsweredOnlyByTheHomeTabAfterTheFriendTabOpened() {
        // Both numbers are logged in, the friend first, so the main user is the current session
        // when membership is granted.
        TestSupport.login("13900000006", "123456");
        TestSupport.login("13900000005", "123456");
        TestSupport.makeMember();
        HomeFragment home = start();
        LinearLayout tabs = controller.get().findViewById(R.id.bottom_layout);
        // Opening the friend tab and then returning to home creates the case where both tabs could
        // answer the friend query.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        home.getView().findViewById(R.id.btQuery).performClick();
        Dialog query = ShadowDialog.getLatestDialog();
        ((EditText) query.findViewById(R.id.etFriend)).setText("13900000006");
        query.findViewById(R.id.tvFriendQuery).performClick();
        List<Dialog> adds = new ArrayList<>();
        TestSupport.idleUntil(() -> {
            adds.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AddTipsDialog && d.isShowing()) {
                    adds.add(d);
                }
            }
            return !adds.isEmpty();
        });
        // Exactly one add-friend tips dialog must be showing, so only the home tab answers the
        // query.
        assertEquals(1, adds.size());
        // Confirming opens AddFriendActivity with the queried number under the phone extra.
        adds.get(0).findViewById(R.id.btOk).performClick();
        Intent add = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("13900000006", add.getStringExtra("phone"));
    }

    @Test
    public void numberLocationOpensTheAddressAndOffersUsedNumbers() {
        HomeFragment home = start();
        // The third number repeats the first, so the used-number list must end with two entries
        // and no duplicate.
        for (String phone : new String[]{"13800100011", "13800100012", "13800100011"}) {
            home.getView().findViewById(R.id.tvSelectLocation).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_item1).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof LocationDialog);
            ((EditText) dialog.findViewById(R.id.etPhone)).setText(phone);
            dialog.findViewById(R.id.bt_ok).performClick();
            assertFalse(dialog.isShowing());
            Intent address = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(AddressActivity.class.getName(), address.getComponent().getClassName());
            assertEquals(phone, address.getStringExtra(AddressActivity.EXTRA_PHONE_NUMBER));
        }
        // A new LocationDialog lists the used numbers with the most recent first, so the repeated
        // number leads. Each row's tag holds its number, and clicking a row opens AddressActivity
        // for that number.
        LinearLayout used = new LocationDialog(controller.get()).findViewById(R.id.llPhoneContainer);
        assertEquals(2, used.getChildCount());
        assertEquals("13800100011", used.getChildAt(0).getTag());
        used.getChildAt(1).performClick();
        assertEquals("13800100012", shadowOf(controller.get()).getNextStartedActivity().getStringExtra(AddressActivity.EXTRA_PHONE_NUMBER));
    }
}
