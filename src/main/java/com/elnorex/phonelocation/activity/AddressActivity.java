/*
 * Shows a phone number's home region on a Baidu map. getLocationData looks up the number's
 * province, city, area and card type locally through NumberAddressDao. findLatLngFromPhoneAddress
 * then geocodes the city name over HTTP on a background thread. Results return to the main thread
 * as UIHandler messages, and SHOW_CACHE_LOCATION leads to showLocation, which moves the camera,
 * adds a marker and fills the detail views. The worker thread writes locationBean and
 * textOverlayLatLng, which showLocation later reads. onDestroy clears and nulls uiHandler, and the
 * worker checks for that before posting.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 归属地查询界面
 */
public class AddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener,
        PanoramaViewListener, View.OnClickListener {
    /**
     * The message codes (3 to 8) are matched in UIHandler.handleMessage, so each value must stay
     * distinct.
     */
    public static final int UNFIND_ADDRESS = 8;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;

    /**
     * 弹出对话框 是否定位
     */
    public static final int SHOW_UNFIND_DIALOG = 7;
    /**
     * The key of the phone number String that initView reads into phoneNumber.
     */
    public static final String EXTRA_PHONE_NUMBER = "extra_bean";
    // 是开始Loading
    public static final int SHOW_PROGRESS = 3;
    // 是结束进度View
    public static final int HIDE_PROGRESS = 4;
    // 显示定位结果
    public static final int SHOW_LOCATION = 5;
    // 显示缓存的历史位置
    public static final int SHOW_CACHE_LOCATION = 6;
    public static final String EXTRA_NAME = "extra_name";
    public static final String SHOW_DETAILS = "show_details";
    /**
     * Set to null in onDestroy; the background geocode thread checks it before requesting or
     * posting.
     */
    private UIHandler uiHandler;

    private TextView tvPhone;
    private TextView tvAddressText;
    private TextView tvAreaText;
    private TextView tvSIMTypeText;
    private View relativeLayout;
    private EditText etPhone;
    private TextView tvQuery;
    /**
     * Assigned only after a successful geocode; showLocation adds the marker and fills the text
     * only when this is non-null.
     */
    private LocationHistory locationBean;
    /**
     * 标记位置
     */
    private LatLng textOverlayLatLng;
    /**
     * Holds the number being queried, taken from the intent or replaced by the tvQuery input.
     */
    private String phoneNumber;
    /**
     * 是否显示详情
     */
    private boolean isShowDetails;
    private NumberAddressBean numberAddressBean;

    /**
     * When showDetails is true, relativeLayout is shown and a title is set; when false, both are
     * hidden or blank.
     */
    public static void startIntent(Context context, boolean showDetails, String phoneNumber) {
        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra(SHOW_DETAILS, showDetails);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        context.startActivity(intent);
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_address;
    }

    @Override
    public void initView() {
        // Must exist before getLocationData, called at the end of this method, posts
        // SHOW_PROGRESS.
        uiHandler = new UIHandler(this);
        showBack();
        // 电话号码
        tvPhone = findViewById(R.id.tvPhone);
        // 地址文字
        tvAddressText = findViewById(R.id.tvAddressText);
        // 区号
        tvAreaText = findViewById(R.id.tvAreaText);
        // 手机卡类型
        tvSIMTypeText = findViewById(R.id.tvSIMTypeText);
        relativeLayout = findViewById(R.id.relativeLayout);
        etPhone = findViewById(R.id.etPhone);
        tvQuery = findViewById(R.id.tvQuery);
        tvQuery.setOnClickListener(this);
        // Missing extras leave isShowDetails false and phoneNumber null.
        if (getIntent() != null) {
            isShowDetails = getIntent().getBooleanExtra(SHOW_DETAILS, false);
            phoneNumber = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);
        }
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        initData();
        // 开始定位
        getLocationData();
    }

    private void initData() {
        relativeLayout.setVisibility(isShowDetails ? View.VISIBLE : View.GONE);
        setTitle(isShowDetails ? "手机归属地定位查询" : "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // A valid query replaces phoneNumber, forces the detail panel on and reruns the whole
            // lookup.
            case R.id.tvQuery:
                String phone = etPhone.getText().toString();
                if (AppValidationMgr.isInputPhoneSucceed(context, phone)) {
                    phoneNumber = phone;
                    isShowDetails = true;
                    initData();
                    showBack();
                    getLocationData();
                }
                break;
            default:
                break;
        }
    }

    private void getLocationData() {
        // Without a network, the activity closes instead of showing a blank map.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            // The local lookup runs on the calling thread. Its city feeds the geocoder, and the
            // bean is kept for the text fields in showLocation.
            numberAddressBean = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
            findLatLngFromPhoneAddress(numberAddressBean.getCity() , phoneNumber);
        }
    }

    /**
     * Only the SHOW_UNFIND_DIALOG message opens this dialog. It cannot be cancelled, so the user
     * must choose: repeat the local lookup and geocode, or close the activity.
     */
    private void unfindLocationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？").setPositiveButton("定位归属地",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NumberAddressBean location = NumberAddressDao.getLocation(phoneNumber, context.getPackageName());
                                findLatLngFromPhoneAddress(location.getCity() , phoneNumber);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }
    /**
     * 根据归属地简称定位
     */
    private void findLatLngFromPhoneAddress(final String phoneAddress, final String phoneNumber) {
        // The network is checked again because the dialog's positive button calls this method
        // directly.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        } else if (uiHandler != null) {
            uiHandler.sendEmptyMessage(SHOW_PROGRESS);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson;
                        // Checked again on the worker thread because the activity may be destroyed
                        // before the thread runs; in that case it returns without any request.
                        if (uiHandler != null) {
                            resJson = HttpUtil.getHttp("http://api.map.baidu.com/geocoder?address=" +
                                    phoneAddress + "&output=json&key=YOUR_BAIDU_MAP_KEY" +
                                    "&city=%E5%8C%97%E4%BA%AC%E5%B8%82");
                        } else {
                            return;
                        }
                        PhoneAddressBean phoneAddressBean = new Gson().fromJson(resJson, PhoneAddressBean.class);
                        // Progress is hidden before the status check. A response that is not "OK"
                        // therefore ends here, with no marker and no error toast.
                        uiHandler.sendEmptyMessage(HIDE_PROGRESS);
                        if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                            phoneAddressBean.getResult().setPhoneNumber(phoneNumber);
                            PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();
                            // The address stored is the city name that was geocoded, not a street
                            // address.
                            locationBean = new LocationHistory().setLatituide(location.getLat()).setLogituide(location.getLng()).setUserName(phoneNumber).setAddress(phoneAddress);
                            textOverlayLatLng = new LatLng(locationBean.getLatituide(), locationBean.getLogituide());
                            // The city passed as obj is not read by the handler; showCacheLocation
                            // works from the fields set just above.
                            uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_CACHE_LOCATION, phoneAddress));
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

    /**
     * 显示离线显示
     */
    private void showCacheLocation() {
        showLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs lifecycle events forwarded to it, including state saving, onResume,
        // onPause and onDestroy.
        mMapView.onSaveInstanceState(outState);
    }

    private void mapConfig() {
        // 获取百度图标LOGO
        View baiduContent = mMapView.getChildAt(1);
        if (baiduContent != null) {
            if (baiduContent instanceof ImageView || baiduContent instanceof ZoomControls)
                baiduContent.setVisibility(View.INVISIBLE);
        }
        mMapView.showZoomControls(false); //隐藏地图缩放工具
    }

    @Override
    public void onMapLoaded() {
        // The map view is adjusted only after the map reports that it has loaded.
        mapConfig();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
        //开始的地图状态
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        //地图状态变化过程
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        //地图状态改变结束
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    private void showLocation() {
        if (uiHandler != null) {
            CacheInteracter cacheInteracter = new CacheInteracter(this);
            // Falls back to cached coordinates when the geocode has not set a point or returned a
            // zero. For example, after a failed geocode textOverlayLatLng is null, so the camera
            // moves to CacheInteracter's latitude and longitude.
            if (textOverlayLatLng == null || textOverlayLatLng.latitude == 0 || textOverlayLatLng.longitude == 0) {
                textOverlayLatLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());
            }
            // 移动地图到标记位置
            MapStatus.Builder builder = new MapStatus.Builder();
            // A zoom level of 18 frames the marker closely.
            builder.target(textOverlayLatLng).zoom(18.0f);

            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // Without a geocode result the camera still moves, but no marker is added and the text
            // views stay unchanged.
            if (locationBean != null) {
                String phone1 = locationBean.getUserName();
                Timestamp t = locationBean.getLocationTime();
                if (t != null && t.getTime() != 0) {
                    TimeUtils.convertTime(t.getTime(), "MM-dd HH:mm");
                }
                // 定位icon
                BitmapDescriptor customId = BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_icon);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(textOverlayLatLng)
                        .icon(customId);

                mBaiduMap.addOverlay(option);
                tvPhone.setText(phone1);
                // Province, city, area and type come from the local lookup in getLocationData, not
                // from the geocoder.
                tvAddressText.setText(numberAddressBean.getProvince() + " " + numberAddressBean.getCity());
                tvAreaText.setText(numberAddressBean.getArea());
                tvSIMTypeText.setText("中国" + numberAddressBean.getType());

            }

        }

    }

    @Override
    public void onDescriptionLoadEnd(String s) {
    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String s) {
        // runOnUiThread makes sure the toast is created on the main thread whatever thread reports
        // the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class UIHandler extends Handler {
        WeakReference<AddressActivity> weakReference;

        private UIHandler(AddressActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity addressActivity = weakReference.get();
            if (addressActivity != null) {
                switch (msg.what) {
                    case SHOW_PROGRESS:
                        addressActivity.showProgress();
                        break;
                    case HIDE_PROGRESS:
                        addressActivity.hideProgress();
                        break;
                    case SHOW_CACHE_LOCATION:
                        addressActivity.showCacheLocation();
                        break;
                    case SHOW_UNFIND_DIALOG:
                        addressActivity.unfindLocationDialog();
                        break;
                    case UNFIND_ADDRESS:
                        T.showShort(addressActivity, "无法找到该号码归属地！");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Public with a View parameter so a layout onClick can call it; textOverlayLatLng is still
     * null if no geocode has finished.
     */
    public void panoramaClick(View view) {
        // 启动全景图界面
        PanoramaActivity.startIntent(AddressActivity.this, textOverlayLatLng);
    }

    /**
     * Passes the current number and marker position; both can be null before the first lookup
     * completes.
     */
    public void historyClick(View view) {
        // 查询历史轨迹
        HistoryActivity.startIntent(AddressActivity.this, phoneNumber, textOverlayLatLng);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Removing pending messages and nulling the handler stops queued UI updates and makes the
        // worker thread skip its request or posting.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
    }

}
