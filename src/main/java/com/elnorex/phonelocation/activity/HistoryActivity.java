/*
 * Shows a contact's location track for today, yesterday or the day before on a Baidu map. initView
 * reads the phone number and an optional LatLng from the intent, builds three day tabs, centres
 * the map and requests today's history through HistoryInterface. The result comes back as an
 * EventBus event on the main thread, which hides the progress dialog and draws the track. Each tab
 * change repeats the request for its day and records the day name used in the empty-result
 * message. The activity forwards its resume, pause, save and destroy callbacks to the MapView.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.HistoryInterface;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史轨迹页面
 */
public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private TabLayout tabLayout;
    private BaiduMap mBaiduMap;
    private MapView mMapView = null;
    //传参
    private String phoneNumber;
    private LatLng latLng;
    /**
     * Name of the selected day, shown in the message when no points come back. The tab listener
     * keeps it in step with the selected tab.
     */
    private String mDay = "今天";
    private List<LocationHistory> mList = new ArrayList<>();

    /**
     * 启动历史路线页
     *
     * @param context
     * @param phoneNumber
     * @param latLng
     */
    public static void startIntent(Context context, String phoneNumber, LatLng latLng) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        // LatLng is Parcelable, so it travels as a parcelable extra and is read back with
        // getParcelableExtra.
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initView() {
        // Registered here, before getLocationData sends the first request, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("历史足迹");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            latLng = getIntent().getParcelableExtra("latLng");
        }
        mMapView = findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(false);
        //是否开启室内图
        mBaiduMap.setIndoorEnable(false);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapStatusChangeListener(this);
        // Tab i shows the date i days back. The offsets 0, -1 and -2 match the values the
        // selection listener passes to getMonthAndDayTimeFormat.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView textView = new TextView(this);
            if (i == 0) {
                textView.setText("今天" + "\n" + TimeUtils.getMonthAndDay(0));
            } else if (1 == i) {
                textView.setText("昨天" + "\n" + TimeUtils.getMonthAndDay(-1));
            } else if (2 == i) {
                textView.setText("前天" + "\n" + TimeUtils.getMonthAndDay(-2));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DensityUtil.dp2px(5));
            tab.setCustomView(textView);
            tabLayout.addTab(tab);
        }
        // The listener is added after the tabs, so the automatic selection of the first tab by
        // addTab does not fire it. Today's data is therefore loaded explicitly at the end of
        // initView.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                int value = 0;
                mDay = "今天";
                // Example: position 1 gives offset -1 and the day name for yesterday. Position 0
                // keeps offset 0 and today's name.
                if (position == 1) {
                    value = -1;
                    mDay = "昨天";
                } else if (position == 2) {
                    value = -2;
                    mDay = "前天";
                }
                getLocationData(TimeUtils.getMonthAndDayTimeFormat(value));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The map is centred first and the data requested afterwards. Drawing a non-empty track
        // later moves the camera again, to the track's midpoint.
        showLocation();
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));
    }

    /**
     * 获取历史轨迹数据
     *
     * @param day
     */
    private void getLocationData(String day) {
        // Without a network the screen closes and no progress dialog is shown, also when the call
        // comes from a tab change.
        if (!NetUtil.isNetWorkAvailable(this)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();//关闭当前页
        } else {
            showProgress();
            HistoryInterface.history(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
        }
    }

    /**
     * 切换地图中心点
     */
    private void showLocation() {
        CacheInteracter interacter = new CacheInteracter(this);
        // A zero latitude or longitude counts as no position. For example, LatLng(0, 116) falls
        // back to the coordinates cached by CacheInteracter.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {//无有效坐标时使用自己的缓存位置
            latLng = new LatLng(interacter.getLatitude(), interacter.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 历史轨迹事件
     *
     * @param locationHistories
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> locationHistories) {
        // The progress dialog is hidden even when the list is null, but then nothing is drawn and
        // the earlier overlays stay on the map.
        hideProgress();
        if (locationHistories != null) {
            showHistory(locationHistories);
        }
    }

    private void showHistory(List<LocationHistory> locationHistories) {
        if (locationHistories != null) {
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationHistory item : locationHistories) {
                // Points keep the list order, so the first and last entries become the start and
                // end markers.
                latLngs.add(new LatLng(item.getLatituide(), item.getLogituide()));
            }
            addLineOption(latLngs);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state, so the bundle is forwarded to it.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 配置地图信息
     */
    private void mapConfig() {
        // Run from onMapLoaded. It hides the map's second child when that child is an ImageView or
        // ZoomControls, and also turns zoom controls off through the MapView API.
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

    @Override
    protected void onResume() {
        // The map is resumed before the base class here, and paused before it in onPause.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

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

    private void addLineOption(List<LatLng> latLngs) {
        // The previous day's line and markers are cleared before drawing, so an empty result
        // leaves a blank map with only the message.
        mBaiduMap.clear();
        if (latLngs == null || latLngs.size() == 0) {
            Toast.makeText(context, "没有找到" + mDay + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // Any exception while building or adding the line is printed and drawing goes on, so the
        // markers and the camera move still happen.
        try {
            OverlayOptions ooPolyline = new PolylineOptions()
                    .width(13)//线宽
                    .color(getResources().getColor(R.color.colorPrimaryDark))//颜色
                    .points(latLngs);
            Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
            mPolyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng llStart = latLngs.get(0);
        //设置起点标记
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_start);
        // The markers use z-index 8, above the line's 3, so they are drawn on top of it.
        OverlayOptions option = new MarkerOptions()
                .position(llStart)
                .icon(bitmap)
                .zIndex(8)
                .draggable(true);
        LatLng llEnd = latLngs.get(latLngs.size() - 1);
        //设置终点标记
        BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_end);
        OverlayOptions option2 = new MarkerOptions()
                .position(llEnd)
                .icon(bitmap2)
                .zIndex(8)
                .draggable(true);
        mBaiduMap.addOverlay(option);
        mBaiduMap.addOverlay(option2);

        // The camera centre is the plain average of the start and end points, not of all the
        // points.
        double midlat = (llStart.latitude + llEnd.latitude) / 2;
        double midlon = (llStart.longitude + llEnd.longitude) / 2;
        LatLng point = new LatLng(midlat, midlon);
        int[] zoom = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000,
                5000, 2000, 1000, 500, 100, 50, 20, 0};

        int distance = (int) DistanceUtil.getDistance(llStart, llEnd);
        int level = 3;//地图级别
        // The level starts at 3 and rises by one for each threshold, in order, that is at least
        // the truncated start-to-end distance. Example: 3000 passes the first ten entries, down to
        // 5000, and stops at 2000, giving 13. A distance of 0 passes all 17 entries for 20, and
        // anything over 2000000 stays at 3. A one-point track has equal start and end, so it gets
        // 20.
        for (int i = 0; i < zoom.length; i++) {
            if (zoom[i] >= distance) {
                level++;
            } else {
                break;
            }
        }
        MapStatusUpdate u = MapStatusUpdateFactory
                .newLatLngZoom(point, level);
        mBaiduMap.animateMapStatus(u);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
    }
}
