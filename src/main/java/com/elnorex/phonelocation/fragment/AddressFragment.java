/*
 * Looks up a phone number and shows its home region on a Baidu map. The number arrives in the
 * fragment arguments or from the query box. A local lookup through NumberAddressDao gives
 * province, city, area and card type. The city is then sent to a geocoding web service on a worker
 * thread, and the parsed reply is stored in fields. Messages to UIHandler bring control back to
 * the main thread, where showLocation moves the map, adds a marker and fills the labels. onDestroy
 * clears and nulls the handler, so later replies from the worker are dropped.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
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
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.help.NumberAddressDao;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class AddressFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, View.OnClickListener {

    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_PHONE_NUMBER = "extra_bean";
    /**
     * Codes read from msg.what by UIHandler.handleMessage; they must stay distinct because the
     * switch matches on them alone.
     */
    public static final int SHOW_PROGRESS = 0x003;
    public static final int HIDE_PROGRESS = 0x004;
    public static final int SHOW_LOCATION = 0x005;
    public static final int SHOW_CACHE_LOCATION = 0x006;
    public static final int SHOW_UNFIND_DIALOG = 0x007;
    public static final int UNFIND_ADDRESS = 0x008;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Point to centre the map on; the worker thread writes it and showLocation reads it, treating
     * null or a zero coordinate as unset.
     */
    private LatLng textOverlayLatLng;
    private EditText etPhone;
    private TextView tvQuery;
    private TextView tvPhone;
    private TextView tvAddressText;
    private TextView tvAreaText;
    private TextView tvSIMTypeText;
    private UIHandler uiHandler;
    /**
     * Set only after a geocode reply with status OK; showLocation draws a marker and fills the
     * labels only when it is non-null.
     */
    private LocationHistory locationBean;
    private String phoneNumber;
    /**
     * Result of the local lookup in getLocationData; showLocation reads it for the province, city,
     * area and type labels.
     */
    private NumberAddressBean numberAddressBean;

    /**
     * The number is stored under EXTRA_PHONE_NUMBER and read back from that key in initView.
     */
    public static AddressFragment startIntent(String number) {
        AddressFragment addressFragment = new AddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE_NUMBER, number);
        addressFragment.setArguments(bundle);
        return addressFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_address, container, false);

        // initView must run first: it creates uiHandler and the map that the lookup started by
        // seekPhoneAddress uses.
        initView(view);
        seekPhoneAddress();
        return view;
    }

    public void initView(View view) {
        // Created on the main thread during onCreateView, so the handler's messages are handled on
        // the main thread where views may be touched.
        uiHandler = new UIHandler(this);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText("手机归属地定位查询");
        tvPhone = view.findViewById(R.id.tvPhone);
        tvAddressText = view.findViewById(R.id.tvAddressText);
        tvAreaText = view.findViewById(R.id.tvAreaText);
        tvSIMTypeText = view.findViewById(R.id.tvSIMTypeText);

        etPhone = view.findViewById(R.id.etPhone);
        tvQuery = view.findViewById(R.id.tvQuery);
        tvQuery.setOnClickListener(this);

        // Without arguments, such as when built without startIntent, phoneNumber stays null and
        // the first seekPhoneAddress does nothing.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(EXTRA_PHONE_NUMBER);
        }

        mMapView = view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);//设置是否使用室内地图，true为是室内地图，false为不是室内地图。默认为false，如果不需要则无需调用
        // The map-loaded callback runs mapConfig, which hides the zoom controls once the map's
        // child views exist.
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    public void seekPhoneAddress() {
        // A null number means nothing to look up; the query box path sets a number first.
        if (phoneNumber != null) {
            getLocationData();
        }
    }

    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvQuery:
                String phone = etPhone.getText().toString();
                // Only a number that passes AppValidationMgr starts a lookup; each valid tap
                // starts a new one.
                if (AppValidationMgr.isInputPhoneSucceed(context, phone)) {
                    setPhone(phone);
                    seekPhoneAddress();
                }
                break;
        }
    }

    private void getLocationData() {
        // Without a network connection only a toast is shown, and no progress message is sent.
        if (!NetUtil.isNetWorkAvailable(context)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            // Runs on the calling thread, the main thread here; the package name is passed through
            // to the DAO, and the returned city is what gets geocoded.
            numberAddressBean = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
            findLatLngFromPhoneAddress(numberAddressBean.getCity(), phoneNumber);
        }
    }

    private void unfindLocationDialog() {
        // Not cancelable, so the user must pick a button; the positive button repeats the local
        // lookup and geocodes that number's city.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean bean = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
                        findLatLngFromPhoneAddress(bean.getCity(), phoneNumber);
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

    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        if (!NetUtil.isNetWorkAvailable(context)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        } else {
            if (uiHandler != null) {
                uiHandler.sendEmptyMessage(SHOW_PROGRESS);
                // The HTTP call runs on a new thread because Android throws
                // NetworkOnMainThreadException for network access on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again on the worker thread because onDestroy may have set
                            // the handler to null since the thread started.
                            if (uiHandler != null) {
                                String resJson = HttpUtil
                                        .getHttp("http://api.map.baidu.com/geocoder?address=" + phoneAddress + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                                PhoneAddressBean phoneAddressBean = new Gson().fromJson(resJson, PhoneAddressBean.class);
                                // Progress is hidden as soon as a reply parses, whether or not the
                                // status is OK.
                                uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                                // Only a reply with status OK and a result is used; any other
                                // reply sends nothing more, so the map and labels keep their
                                // earlier state.
                                if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                                    phoneAddressBean.getResult().setPhoneNumber(phoneNumber);
                                    PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();
                                    // The stored record keeps the number as user name and the city
                                    // text as address; its coordinates become the marker position
                                    // below.
                                    locationBean = new LocationHistory()
                                            .setLatituide(location.getLat())
                                            .setLogituide(location.getLng())
                                            .setUserName(phoneNumber)
                                            .setAddress(phoneAddress);
                                    textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                                    // The address rides along as msg.obj, but handleMessage reads
                                    // only msg.what and goes to showCacheLocation.
                                    uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (uiHandler != null) {
                                uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                                uiHandler.sendEmptyMessage(UNFIND_ADDRESS);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the fragment alive; once it is
     * collected, messages are ignored.
     */
    private static class UIHandler extends Handler {
        WeakReference<AddressFragment> weakReference;

        private UIHandler(AddressFragment fragment) {
            weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressFragment addressFragment = weakReference.get();
            if (addressFragment != null) {
                switch (msg.what) {
                    case SHOW_PROGRESS:
                        addressFragment.showProgress();
                        break;
                    case HIDE_PROGRESS:
                        addressFragment.hideProgress();
                        break;
                    case SHOW_UNFIND_DIALOG:
                        addressFragment.unfindLocationDialog();
                        break;
                    case UNFIND_ADDRESS:
                        T.showShort(addressFragment.context, "无法找到该号码归属地！");
                        break;
                    case SHOW_CACHE_LOCATION:
                        addressFragment.showCacheLocation();
                        break;
                }
            }
        }
    }

    private void showCacheLocation() {
        showLocation();
    }

    private void showLocation() {
        if (uiHandler != null) {
            CacheInteracter cacheInteracter = new CacheInteracter(context);
            // Falls back to the cached position from CacheInteracter when no point was geocoded; a
            // point with latitude or longitude exactly 0 is also replaced, so a reply of (0,
            // 116.4) still shows the cached spot.
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
                textOverlayLatLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());
            }

            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 frames the point at street level; the change is animated, not applied at
            // once.
            builder.target(textOverlayLatLng).zoom(18.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Without a geocoded record the map only moves; no marker is added and the labels keep
            // their earlier text.
            if (locationBean != null) {
                String phone = locationBean.getUserName();
                Timestamp timestamp = locationBean.getLocationTime();
                if (timestamp != null && timestamp.getTime() != 0) {
                    TimeUtils.convertTime(timestamp.getTime(), "MM-dd HH:mm");
                }
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
                OverlayOptions option = new MarkerOptions()
                        .position(textOverlayLatLng)
                        .icon(bitmap);
                // addOverlay adds to the map's existing overlays; nothing here clears them, so
                // each successful search adds one more marker.
                mBaiduMap.addOverlay(option);
                tvPhone.setText(phone);
                // Labels come from the local lookup in getLocationData; the dialog path does not
                // update numberAddressBean.
                tvAddressText.setText(numberAddressBean.getProvince() + " " + numberAddressBean.getCity());
                tvAreaText.setText(numberAddressBean.getArea());
                tvSIMTypeText.setText("中国" + numberAddressBean.getType());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state is saved into the same bundle as the fragment's.
        mMapView.onSaveInstanceState(outState);
    }

    private void mapConfig() {
        // Only the child at index 1 is checked, and it is hidden only when it is an ImageView or
        // ZoomControls, so a different view at that index is left alone.
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        mapConfig();
    }

    /**
     * The map status callbacks are required by the listener interface and do nothing here.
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

    @Override
    public void onResume() {
        // The map view is resumed before and paused before the fragment's own callbacks, keeping
        // it in step with the fragment.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed, queued messages are removed, and the handler is nulled so the
        // worker thread's checks stop it from posting again.
        mMapView.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
    }

    /**
     * Of the panorama callbacks, only onLoadPanoramaError acts; the rest satisfy
     * PanoramaViewListener.
     */
    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String s) {

    }

    @Override
    public void onLoadPanoramaError(String s) {
        // The error is posted to the activity's UI thread so the toast is shown from the main
        // thread whichever thread calls back.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }


}
