/*
 * Drives the home tab. onCreateView registers with EventBus, builds the views and asks for the
 * first friend page; once the view is posted, it requests the permissions and then starts
 * location. Every fix from LocationManager goes through onLocationChanged, which caches it,
 * redraws the single marker and may upload it on a worker thread. Friend-query answers and friend
 * pages come back as main-thread EventBus events, and the waiting flags let through only the
 * answers to this fragment's own requests. For non-members a query goes to PayActivity first, and
 * a RESULT_OK for REQUEST_PAY repeats it with mPhoneNumber.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.adapter.HomeFriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.LocationDialog;
import com.elnorex.phonelocation.dialog.QueryPhoneDialog;
import com.elnorex.phonelocation.dialog.SelectLocationPopupWindow;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.ApiQueryIsFriendResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elrolix.duoduo.permissionlibrary.PermissionHelp;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 首页定位: the map at the user's own position, the friends with an add row, the pay button for
 * non-members, the number queries and the title-bar menu. It also asks for the location and
 * storage permissions, follows the device's position, keeps it in CacheInteracter and reports it
 * to the server (only while "is_save_history" is on, at most once per SAVE_INTERVAL).
 */
public class HomeFragment extends BaseFragment implements HomeFriendAdapter.AddListener,
        QueryPhoneDialog.QueryListener, SelectLocationPopupWindow.OnItemClickListener, LocationListener {

    /**
     * Request code for the pay screen opened from a friend query; RESULT_OK retries the query.
     */
    private static final int REQUEST_PAY = 2004;
    /**
     * Shortest time between two position uploads, measured from "save_time".
     */
    private static final long SAVE_INTERVAL = 5 * 60 * 1000L;
    /**
     * All four are requested together, but startLocation checks only the fine-location grant, so a
     * refused storage permission does not stop location tracking.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The host activity, cast in onAttach; a host that does not implement
     * OnFragmentInteractionListener fails there with a ClassCastException.
     */
    private OnFragmentInteractionListener listener;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private View btPay;
    private HomeFriendAdapter adapter;
    private QueryPhoneDialog queryPhoneDialog;
    /**
     * Null until startLocation has requested updates, so it also serves as the started flag and
     * tells onDestroy whether updates must be removed.
     */
    private LocationManager locationManager;
    /**
     * The number of the last friend query, kept for the retry after paying and for the answer.
     */
    private String mPhoneNumber;
    /**
     * Set while this fragment waits for its own friend-query answer or friend page, so the answers
     * to FriendFragment's requests (the same event types) are left alone.
     */
    private boolean waitingQuery, waitingFriends;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnFragmentInteractionListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Registered before refreshFriend sends the first request, so that request's page can be
        // received; unregistration happens in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        // Called directly with a null event, which refreshFriend never reads; waitingFriends is
        // set before the request goes out.
        refreshFriend(null);
        // Posted: the permission request adds a fragment at once, which cannot happen while this
        // fragment is being added.
        view.post(new Runnable() {
            @Override
            public void run() {
                PermissionHelp.requestPermissons(getActivity(), new PermissionHelp.OnGrantedListener() {
                    @Override
                    public void onComplete(boolean isGranted) {
                        // Runs whether or not the grant succeeded; startLocation checks the
                        // fine-location permission itself and returns when it is missing.
                        startLocation();
                    }
                }, PERMISSIONS);
            }
        });
        return view;
    }

    public void initView(View view) {
        view.findViewById(R.id.tvSelectLocation).setOnClickListener(this);
        view.findViewById(R.id.btQuery).setOnClickListener(this);
        btPay = view.findViewById(R.id.btPay);
        btPay.setOnClickListener(this);
        // btPay was assigned just above, so the membership check already applies on the first
        // display.
        showPayButton();

        RecyclerView recycler = view.findViewById(R.id.recyclerFriend);
        adapter = new HomeFriendAdapter(context, this);
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        recycler.setAdapter(adapter);
        // Until the first friend page arrives, the row holds only the add item.
        setFriends(new ArrayList<UserVO>());

        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        CacheInteracter cache = new CacheInteracter(context);
        // A cached position of exactly (0, 0) counts as none, so the map keeps its default view
        // until the first fix.
        if (cache.getLatitude() != 0 || cache.getLongitude() != 0) {
            showPosition(new LatLng(cache.getLatitude(), cache.getLongitude()));
        }
    }

    /**
     * The pay button is for non-members only; rechecked whenever the tab is shown again.
     */
    public void showPayButton() {
        if (btPay != null) {
            btPay.setVisibility(AppValidationMgr.isVIP() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvSelectLocation:
                new SelectLocationPopupWindow(context).setOnItemClickListener(this).setClickView(v).show();
                break;
            case R.id.btQuery:
                // Kept in a field because onFriendQuery and onPhoneQuery dismiss it after a valid
                // number; each click creates a new dialog.
                queryPhoneDialog = new QueryPhoneDialog(context).setListener(this);
                queryPhoneDialog.show();
                break;
            case R.id.btPay:
                startActivity(new Intent(context, PayActivity.class));
                break;
        }
    }

    /**
     * The add row: non-members pay first, members open the add screen without a number.
     */
    @Override
    public void onAdd() {
        if (!AppValidationMgr.isVIP()) {
            startActivity(new Intent(context, PayActivity.class));
        } else {
            AddFriendActivity.startIntent(context, "");
        }
    }

    @Override
    public void onFriendQuery(String friendPhone) {
        // An invalid number leaves the dialog open, so the user can correct it.
        if (AppValidationMgr.isInputPhoneSucceed(context, friendPhone)) {
            queryPhoneDialog.dismiss();
            mPhoneNumber = friendPhone;
            friendQuery();
        }
    }

    @Override
    public void onPhoneQuery(String phone) {
        if (AppValidationMgr.isInputPhoneSucceed(context, phone)) {
            queryPhoneDialog.dismiss();
            // Passes the entered number to the host activity; onAddressClick passes null instead.
            listener.onHomeFragmentSwitchover(phone);
        }
    }

    @Override
    public void onLocationClick() {
        new LocationDialog(context).show();
    }

    @Override
    public void onAddressClick() {
        listener.onHomeFragmentSwitchover(null);
    }

    /**
     * As FriendFragment's query: non-members pay first and RESULT_OK comes back here.
     */
    private void friendQuery() {
        if (!AppValidationMgr.isVIP()) {
            // No query is sent now. onActivityResult calls friendQuery again after RESULT_OK, and
            // the membership check then runs again, so a user who is still not a member is sent
            // back to PayActivity.
            startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
        } else {
            // Set before sending, so requestFriend accepts the answer when it is posted.
            waitingQuery = true;
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(mPhoneNumber));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse event) {
        if (!waitingQuery) {
            return;
        }
        // Cleared before the answer is shown, so a later event of the same type, such as one for
        // FriendFragment's request, is not handled here as well.
        waitingQuery = false;
        showFriendQueryAnswer(event, mPhoneNumber);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> pagedList) {
        if (waitingFriends) {
            // Cleared the same way, so only the one page requested by refreshFriend replaces the
            // row.
            waitingFriends = false;
            setFriends(pagedList.getContent());
        }
    }

    /**
     * Loads the friend row at the start and again when a request has been accepted.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        waitingFriends = true;
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
    }

    /**
     * The add row first, then the friends.
     */
    private void setFriends(List<UserVO> friends) {
        // A fresh list with the add item always first, so the adapter gets at least one row even
        // when friends is empty.
        List<UserVO> datas = new ArrayList<>();
        datas.add(new UserVO().setAddFriendItem(true));
        datas.addAll(friends);
        adapter.setDatas(datas);
    }

    /**
     * Starts once the location permission is held; later calls do nothing.
     */
    private void startLocation() {
        // A non-null locationManager means updates were already requested, so a repeated
        // permission callback does not register this listener twice.
        if (locationManager != null || ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        // Finds the newest last-known fix among all providers except the passive one, and asks
        // each of them for updates every 10 000 ms with no minimum distance. For example, a gps
        // fix at time 1000 and a network fix at 3000 leave the network fix in last.
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
            locationManager.requestLocationUpdates(provider, 10000, 0, this);
        }
        if (last != null) {
            // Shows the newest stored fix at once instead of waiting up to 10 s for the first
            // update; it is cached and may be uploaded like any other fix.
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Each fix overwrites the cached position that initView reads the next time the view is
        // built.
        CacheInteracter cache = new CacheInteracter(context);
        cache.setLatitude(latitude);
        cache.setLongitude(longitude);
        showPosition(new LatLng(latitude, longitude));
        uploadLocation(latitude, longitude);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void showPosition(LatLng latLng) {
        // Clearing first keeps exactly one marker on the map, and each fix centres the map again
        // at zoom 16.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon)));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(latLng).zoom(16).build()));
    }

    /**
     * Sends the position with the network type and the address (when the device's geocoder knows
     * it) off the main thread; save_time is set when the upload starts.
     */
    private void uploadLocation(final double latitude, final double longitude) {
        long now = System.currentTimeMillis();
        // Uploads are on unless "is_save_history" is false, and save_time defaults to 0, so the
        // first fix passes the interval check. With save_time at 1 000 000, fixes are skipped
        // until now reaches 1 300 000, 300 000 ms later.
        if (!SharePreferenceUtils.getBoolean("is_save_history", true)
                || now - SharePreferenceUtils.getLong("save_time", 0) < SAVE_INTERVAL) {
            return;
        }
        // Written before the thread starts, so a failed upload also holds back the next one for
        // SAVE_INTERVAL.
        SharePreferenceUtils.put("save_time", now);
        final String phone = CacheUtils.getLoginData().getUserName();
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the type is sent as an empty string.
        final String net = networkInfo == null ? "" : networkInfo.getTypeName();
        // Locale.CHINA asks the geocoder for the address text in Chinese.
        final Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        // The geocoder lookup and the upload both block, so they run on a new thread that uses
        // only the final values captured above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = "";
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                        address = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    // no geocoder service: the position goes without an address
                }
                PayDao.getInstance().locationAdd(phone, net, address, String.valueOf(latitude), String.valueOf(longitude));
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled payment, drops the pending query.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            friendQuery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Baidu MapView gets the fragment's lifecycle calls forwarded here, in onPause and in
        // onDestroy, where it is released.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this no events are delivered here, including late answers, while location updates
        // go on until onDestroy.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // Removes the updates requested in startLocation, for which this fragment is the
            // listener.
            locationManager.removeUpdates(this);
        }
        mMapView.onDestroy();
    }

    /**
     * Implemented by the host activity; phone is the entered number from the phone query, or null
     * from the address menu item.
     */
    public interface OnFragmentInteractionListener {
        void onHomeFragmentSwitchover(String phone);
    }
}
