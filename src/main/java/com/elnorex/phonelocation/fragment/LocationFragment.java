/*
 * Shows on a map the last reported position of one phone number, with buttons for a panorama, a
 * navigation dialog and a switch to the host. initView reads the number from the arguments and
 * sets up the map. When a network is available, it asks LocationInterface for the last location.
 * The answer comes back as a LocationHistory event on the main thread, is checked, is stored in
 * locationBean and textOverlayLatLng, and is drawn by showLocation. A second path geocodes the
 * number's home city on a worker thread and sends the result back through UIHandler messages. The
 * host activity must implement OnFragmentInteractionListener.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.elnorex.ad.utils.HttpUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.LocationInterface;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.dialog.MapTipsDialog;
import com.elnorex.phonelocation.help.NumberAddressDao;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Clicks from the three buttons arrive in onClick because this fragment is passed as their
 * listener. The map-loaded and map-status callbacks are both registered in initView.
 */
public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {


    /**
     * The string stored under EXTRA_PHONE_NUMBER is the phone number to look up.
     */
    public static LocationFragment startIntent(String phoneNumber) {
        // Builds a new fragment whose bundle holds one entry, the phone number, which initView
        // reads back.
        LocationFragment locationFragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE_NUMBER, phoneNumber);
        locationFragment.setArguments(bundle);
        return locationFragment;
    }

    /**
     * Bundle key shared by startIntent and initView.
     */
    public static final String EXTRA_PHONE_NUMBER = "extra_bean";
    public static final String EXTRA_NAME = "extra_name";
    /**
     * 地图，定位，覆盖物实例
     */
    private MapView mMapView = null;
    /**
     * Created in initView and set to null in onDestroy. showLocation and the worker thread test it
     * for null before using it, so it also tells whether the fragment is still alive.
     */
    private UIHandler uiHandler;
    private TextView tvName, tvPhone, tvAddress, tvLocationTime;
    /**
     * Last accepted location, taken from the lastLocation event or built from a geocoding reply.
     * showLocation draws the marker and labels only when it is set.
     */
    private LocationHistory locationBean;
    /**
     * Stays null until a valid location or geocode arrives. The panorama and navigation buttons
     * only show a toast while it is null.
     */
    private LatLng textOverlayLatLng;
    private OnFragmentInteractionListener mListener;
    private BaiduMap mBaiduMap;
    private String phoneNumber;

    /**
     * Returns null before any location has been accepted.
     */
    public LatLng getTextOverlayLatLng() {
        return textOverlayLatLng;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // Created before getLocationData sends SHOW_PROGRESS, which needs the handler.
        uiHandler = new UIHandler(this);
        // Registered here and unregistered in onDestroyView, so a view made again for the same
        // fragment registers it once more and not twice.
        EventBus.getDefault().register(this);

        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddress = view.findViewById(R.id.tvAddress);
        tvLocationTime = view.findViewById(R.id.tvLocationTime);
        view.findViewById(R.id.panorama).setOnClickListener(this);
        view.findViewById(R.id.switchover).setOnClickListener(this);
        view.findViewById(R.id.navi).setOnClickListener(this);
        // Without arguments, phoneNumber stays null and the request in getLocationData is sent
        // with a null user name.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_PHONE_NUMBER);
            tvPhone.setText("定位手机号：" + phoneNumber);
        }

        // The map-loaded callback runs mapConfig. The status listener methods below are empty.
        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //不显示定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        getLocationData();
    }


    /**
     * With no network, only a toast is shown and no progress starts. Otherwise progress is shown
     * and the request is sent, and lastLocation hides the progress again when the answer arrives.
     */
    private void getLocationData() {
        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
        }
    }

    private void initLocation(final LocationHistory info) {
        // !(x > 0) rejects zero, negative and NaN values, because NaN fails every comparison. On
        // rejection, locationBean and textOverlayLatLng keep their earlier values and nothing is
        // drawn.
        if (info == null || !(info.getLatituide() > 0) || !(info.getLogituide() > 0)) {
            T.showShort(getContext(), "该好友暂未使用定位");
            return;
        }

        locationBean = info;
        // LatLng takes latitude first, then longitude.
        textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
        showLocation();

    }

    @Override
    public void onClick(View v) {
        // Panorama and navigation both need textOverlayLatLng and show the same toast when it is
        // null. The switch button defers to the host listener.
        switch (v.getId()) {
            case R.id.panorama:
                if (null != textOverlayLatLng) {
                    PanoramaActivity.startIntent(context, textOverlayLatLng);
                } else {
                    T.showShort(context, "该好友暂未使用定位");

                }
                break;
            case R.id.navi:
                if (null != textOverlayLatLng) {
                    new MapTipsDialog(getActivity()).setLatLng(textOverlayLatLng).show();
                } else {
                    T.showShort(getContext(), "该好友暂未使用定位");
                }

                break;
            case R.id.switchover:
                onSwitchover();
                break;
        }
    }

    /**
     * Receives the answer to the request sent in getLocationData. MainThread mode lets it touch
     * views directly. Progress is hidden after initLocation whether or not the location was
     * accepted.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory locationHistory) {
        initLocation(locationHistory);
        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
    }

    private void unfindLocationDialog() {
        // setCancelable(false) means back presses and outside touches do not close the dialog, so
        // the user must pick one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up the number's home area in the local table, keyed by number and
                        // package name, and geocodes its city.
                        NumberAddressBean phoneAddress = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
                        findLatLngFromPhoneAddress(phoneAddress.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        dialog.show();

    }

    /**
     * Geocodes a place name off the main thread and reports only through uiHandler messages, so
     * views are touched on the main thread. On success the messages are SHOW_PROGRESS,
     * HIDE_PROGRESS, then SHOW_CACHE_LOCATION carrying the place name. A reply that is not OK or
     * has no result only hides the progress. Any exception hides the progress and sends
     * UNFIND_ADDRESS.
     */
    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {

        if (!NetUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            // A null handler means onDestroy has run, so no thread is started.
            if (null != uiHandler) {
                uiHandler.sendEmptyMessage(SHOW_PROGRESS);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != uiHandler) {
                                // The place name is joined into the address parameter, and
                                // output=json asks for the JSON reply that Gson parses into
                                // PhoneAddressBean.
                                String url = "http://api.map.baidu.com/geocoder?address=" + phoneAddress + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                                String resJson = HttpUtil.getHttp(url);
                                PhoneAddressBean phoneAddressBean = new Gson().fromJson(resJson, PhoneAddressBean.class);
                                // Progress is hidden as soon as a reply is parsed, before its
                                // status is checked, so it closes on every path that reaches this
                                // line.
                                uiHandler.sendEmptyMessage(HIDE_PROGRESS);

                                // Status is compared without regard to case. Only an OK reply that
                                // carries a result produces a location.
                                if (null != phoneAddressBean && null != phoneAddressBean.getResult() && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                                    phoneAddressBean.getResult().setPhoneNumber(phoneNumber);
                                    PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();

                                    // The geocoded city becomes the address that showLocation puts
                                    // in tvAddress.
                                    locationBean = new LocationHistory()
                                            .setLatituide(location.getLat())
                                            .setLogituide(location.getLng())
                                            .setUserName(phoneNumber)
                                            .setAddress(phoneAddress);
                                    textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                                    // The place name travels in msg.obj so the handler can pass it
                                    // to showCacheLocation.
                                    uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != uiHandler) {
                                uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                                uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                            }

                        }

                    }
                });
                thread.start();
            }

        }


    }




    /**
     * Message codes for UIHandler. SHOW_PROGRESS, HIDE_PROGRESS, SHOW_CACHE_LOCATION,
     * SHOW_UNFIND_DIALOG and UNFIND_ADDRESS each have a case in handleMessage, and any other code
     * falls through the switch and is ignored.
     */
    public static final int SHOW_PROGRESS = 3;//显示进度
    public static final int HIDE_PROGRESS = 4;//隐藏进度
    public static final int SHOW_LOCATION = 5;//显示位置
    public static final int SHOW_CACHE_LOCATION = 6;//显示缓存位置
    public static final int SHOW_UNFIND_DIALOG = 7;//显示未找到定位的对话框
    public static final int UNFIND_ADDRESS = 8;//未找到号码归属地

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed fragment
     * alive. It binds to the looper of the thread that constructs it, the main thread in initView.
     */
    private static class UIHandler extends Handler {
        WeakReference<LocationFragment> weakReference;

        private UIHandler(LocationFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // If the fragment has already been collected, the message is dropped.
            LocationFragment locationFragment = weakReference.get();
            if (locationFragment != null)
                switch (msg.what) {
                    case SHOW_PROGRESS:
                        locationFragment.showProgress(true);
                        break;
                    case HIDE_PROGRESS:
                        locationFragment.hideProgress();
                        break;
                    case SHOW_CACHE_LOCATION:
                        locationFragment.showCacheLocation((String) msg.obj);
                        break;

                    case SHOW_UNFIND_DIALOG:
                        locationFragment.unfindLocationDialog();
                        break;
                    case UNFIND_ADDRESS:
                        T.showShort(locationFragment.getActivity(), "无法找到该号码归属地！");
                        break;
                }
        }
    }


    /**
     * Draws the geocoded point through showLocation, then removes every occurrence of three fixed
     * substrings from the name before the long toast.
     */
    private void showCacheLocation(String phoneAddress) {
        showLocation();
        phoneAddress = phoneAddress.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + phoneAddress, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState);，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Relies on the map view's child order. The child at index 1 is hidden only if it is an
     * ImageView or ZoomControls, so any other view there is left alone. INVISIBLE keeps the
     * child's space in the layout.
     */
    private void mapConfig() {
        //隐藏百度的LOGO
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        // Deferred to the loaded callback instead of being done in initView.
        mapConfig();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A fragment hidden or shown by a transaction gets no onPause or onResume, so the map is
        // paused and resumed here to match its visibility.
        super.onHiddenChanged(hidden);
        if (hidden) {
            mMapView.onPause();
        } else {
            mMapView.onResume();
        }
    }

    @Override
    public void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        super.onResume();


    }

    @Override
    public void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        super.onPause();

    }

    private void showLocation() {

        // Does nothing once onDestroy has cleared uiHandler.
        if (null != uiHandler) {
            CacheInteracter interacter = new CacheInteracter(getActivity());
            // With no point, or a latitude or longitude of exactly 0, the cached coordinates from
            // CacheInteracter are used instead. After a logout in SettingFragment these are 0,
            // which gives LatLng(0, 0).
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
                textOverlayLatLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 centres closely on the point. The camera moves even when no marker follows.
            builder.target(textOverlayLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // The marker and labels need locationBean, so a fallback to cached coordinates only
            // moves the camera.
            if (null != locationBean) {
                String time = "";
                Timestamp locationTime = locationBean.getLocationTime();
                if (null != locationTime) {
                    // A null time and a time of 0 ms both leave an empty time after the label
                    // prefix.
                    if (locationTime.getTime() == 0)
                        time = "";
                    else
                        time = TimeUtils.convertTime(locationTime.getTime(), "MM-dd HH:mm");
                }
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_icon);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(textOverlayLatLng)
                        .icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                tvLocationTime.setText("定位时间:" + time);
                tvAddress.setText(locationBean.getAddress());
            }
        }

    }

    /**
     * mListener is null after onDestroy, and then the call does nothing.
     */
    public void onSwitchover() {
        if (mListener != null) {
            mListener.onLocationFragmentSwitchover();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host lacks the listener, so onSwitchover can rely on it
        // once attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed, and queued messages are cleared before the handler is
        // dropped, so no later message reaches a destroyed MapView.
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        uiHandler = null;
        mListener = null;
    }

    /**
     * These status callbacks are required by the listener interface and do nothing here.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    /**
     * Implemented by the host activity to handle the switch button. onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        void onLocationFragmentSwitchover();
    }
}
