/*
 * Shows a selected phone's location track for one of three days on a Baidu map. The map first
 * centers on the passed coordinates, or on cached ones, and the day tabs then send a history
 * request through HistoryInterface. That request's result arrives as an EventBus list on the main
 * thread. The list becomes a polyline with start and end markers, and the camera moves to the
 * midpoint at a zoom chosen from the start-to-end distance. The host activity must implement
 * OnFragmentInteractionListener or onAttach throws, and the MapView is paused, resumed and
 * destroyed along with the fragment.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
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
 * 地图服务
 */
public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, View.OnClickListener{

  private MapView mMapView = null;
  private OnFragmentInteractionListener mListener;
  private String phoneNumber;//当前选中的手机
  private LatLng latLng;//当前地图的经纬度
  /**
   * Label of the selected day, inserted into the toast shown when that day has no track; set by
   * the tab listener.
   */
  private String mDay="今天";
  private BaiduMap mBaiduMap;
  private List<LocationHistory> mList=new ArrayList<>();
  private TabLayout tabLayout;

  /**
   * @param phoneNumber 当前选中的手机
   * @param latLng      用户当前定位的经纬度
   * @return
   */
  public static HistoryFragment startIntent(String phoneNumber, LatLng latLng) {
    // Arguments go into a Bundle under the keys phoneNumber and latLng, which initView reads back;
    // a null latLng is later replaced by cached coordinates in showLocation.
    HistoryFragment historyFragment = new HistoryFragment();
    Bundle data = new Bundle();
    data.putString("phoneNumber", phoneNumber);
    data.putParcelable("latLng", latLng);
    historyFragment.setArguments(data);
    return historyFragment;
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_history, container, false);
    initView(view);
    return view;
  }

  public void initView(View view) {
    // Unregistered in onDestroyView; historyEvent only receives track data while registered.
    EventBus.getDefault().register(this);
    if (getArguments() != null) {
      phoneNumber = getArguments().getString("phoneNumber");
      latLng = getArguments().getParcelable("latLng");
    }
    mMapView = view.findViewById(R.id.bmapView);
    tabLayout=view.findViewById(R.id.tabLayout);
    mBaiduMap = mMapView.getMap();
    mBaiduMap.setMyLocationEnabled(false);//不显示定位图标
    mBaiduMap.setIndoorEnable(false);//不启动室内地图
    mBaiduMap.setOnMapLoadedCallback(this);
    mBaiduMap.setOnMapStatusChangeListener(this);
    view.findViewById(R.id.iv_return).setOnClickListener(this);

    /**
     * 配置tablayout
     */
    for (int i = 0; i < 3; i++) {
      // Only tab 0 starts with the selected style; tabs 1 and 2 start with the default style, and
      // tab 2's label comes from an offset of -2 days.
      TabLayout.Tab tab = tabLayout.newTab();
      TextView textView = new TextView(getActivity());
      //tablayout的选中图标
      if (i == 0) {
        textView.setText("今天");
        selectView(textView);
      } else if (1==i) {
        textView.setText("昨天");
        defaultView(textView);
      }else  if (2==i) {
        textView.setText(TimeUtils.getMonthAndDay(-2));
        defaultView(textView);
      }
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(DensityUtil.dp2px(5));
      textView.setPadding(0,10,0,10);
      tab.setCustomView(textView);
      tabLayout.addTab(tab);
    }
    // Attached after the tabs exist; the first request, for today, is made explicitly at the end
    // of initView rather than through this listener.
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Position maps to a day offset and label: position 0 gives offset 0, 1 gives -1 and 2
        // gives -2, and the offset goes to TimeUtils.getMonthAndDayTimeFormat to build the
        // request's day string.
        int position = tab.getPosition();
        int day=0;
        mDay="今天";
        if (1==position) {
          day=-1;
          mDay="昨天";
        }else if (2==position) {
          day=-2;
          mDay="前天";
        }
        TextView customView = (TextView) tab.getCustomView();
        selectView(customView);
        getLocationData(TimeUtils.getMonthAndDayTimeFormat(day));
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // Restores the default styling on the tab losing selection, pairing with selectView in
        // onTabSelected.
        TextView customView = (TextView) tab.getCustomView();
        defaultView(customView);
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
    // The map is centered first, so it shows a location while today's history request is pending.
    showLocation();
    getLocationData(TimeUtils.getMonthAndDayTimeFormat(0));

  }

  /**
   * 显示选中的
   *
   * @param customView
   */
  private void selectView(TextView customView) {
    customView.setBackgroundResource(R.drawable.tab_check_background);
    customView.setTextColor(Color.parseColor("#13227A"));
  }

  /**
   * 显示未选中的
   *
   * @param customView
   */
  private void defaultView(TextView customView) {
    customView.setBackgroundResource(R.drawable.tab_default_background);
    customView.setTextColor(Color.parseColor("#ffffff"));
  }

  /**
   * 获取历史位置
   */
  private void getLocationData(String day) {
    //判断是否连接网络
    if (!NetUtil.isNetWorkAvailable(getActivity())) {
      Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
    } else {
      showProgress();
      HistoryInterface.history(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
    }
  }

  /**
   * 显示提前保存的地址
   */
  private void showLocation() {
    CacheInteracter cacheInteracter = new CacheInteracter(getActivity());
    // A latitude or longitude of exactly zero counts as missing, as does null, and any of these
    // falls back to the cached coordinates.
    if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
      latLng = new LatLng(cacheInteracter.getLatitude(), cacheInteracter.getLongitude());
    }

    MapStatus.Builder builder = new MapStatus.Builder();
    // Centers the map on the chosen point at zoom level 18.
    builder.target(latLng).zoom(18f);
    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void historyEvent(List<LocationHistory> locationHistories) {
    // Progress is hidden for every list event, even a null one, which draws nothing.
    hideProgress();
    if (locationHistories != null) {
      showHistory(locationHistories);
    }
  }

  /**
   * 画轨迹图
   * @param locationHistories
   */
  private void showHistory(List<LocationHistory> locationHistories) {
    if (locationHistories!=null) {

      List<LatLng> paths=new ArrayList<>();
      // Keeps the received order, so the first record becomes the start marker and the last
      // becomes the end marker in addLineOption.
      for (LocationHistory locationHistory : locationHistories) {
        paths.add(new LatLng(locationHistory.getLatituide(),locationHistory.getLogituide()));
      }
      addLineOption(paths);
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {

      case R.id.iv_return:
        onSwitchover();
        break;
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Forwarded so the MapView saves its own state along with the fragment's.
    mMapView.onSaveInstanceState(outState);
  }


  /**
   * 隐藏缩放控件地图设置方法
   */
  private void mapConfig() {
    //隐藏缩放控件
    View child = mMapView.getChildAt(1);
    // Child 1 of the MapView is hidden only when it is an ImageView or ZoomControls; after that
    // the built-in zoom controls are switched off as well.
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
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // When the fragment is hidden or shown, the map pauses or resumes as it does in onPause and
    // onResume.
    if (hidden) {//隐藏时所做的操作
      mMapView.onPause();
    } else {
      mMapView.onResume();
    }
  }

  @Override
  public void onResume() {
    mMapView.onResume();
    super.onResume();
  }


  @Override
  public void onPause() {
    mMapView.onPause();
    super.onPause();
  }


  private void addLineOption(List<LatLng> paths) {
    // Clearing first removes the previous day's line and markers, so an empty result leaves a
    // blank map behind the toast.
    mBaiduMap.clear();
    if (paths == null || paths.size() == 0) {
      Toast.makeText(context, "没有找到"+mDay+"历史轨迹记录", Toast.LENGTH_LONG).show();
      return;
    }
    // A failure to build the polyline is only logged; the start and end markers below are still
    // added.
    try {
      OverlayOptions ooPolyline = new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(paths);
      Polyline mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
      mPolyline.setZIndex(3);

    } catch (Exception e) {
      e.printStackTrace();
    }
    LatLng p1 = paths.get(0);
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
    // Markers use zIndex 8, above the line's 3, so they are drawn over it.
    OverlayOptions options = new MarkerOptions().position(p1).icon(bd).zIndex(8)
        .draggable(true);
    LatLng p2 = paths.get(paths.size() - 1);
    BitmapDescriptor bd2 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
    OverlayOptions options2 = new MarkerOptions().position(p2).icon(bd2).zIndex(8)
        .draggable(true);
    mBaiduMap.addOverlay(options);
    mBaiduMap.addOverlay(options2);

    // The camera targets the midpoint of the first and last points only, not the center of every
    // point on the track.
    double midlat = (p1.latitude + p2.latitude) / 2;
    double midlon = (p1.longitude + p2.longitude) / 2;
    LatLng point = new LatLng(midlat, midlon);
    // 各缩放级别对应的距离（米），按起终点距离选取缩放级别
    int [] zoom=new int [17];
    zoom[0]=2000000;
    zoom[1]=1000000;
    zoom[2]=500000;
    zoom[3]=200000;
    zoom[4]=100000;
    zoom[5]=50000;
    zoom[6]=25000;
    zoom[7]=20000;
    zoom[8]=10000;
    zoom[9]=5000;
    zoom[10]=2000;
    zoom[11]=1000;
    zoom[12]=500;
    zoom[13]=100;
    zoom[14]=50;
    zoom[15]=20;
    zoom[16]=0;
    // Takes the first table entry smaller than the start-to-end distance and adds 3 to its index.
    // For 300 m the first smaller entry is 100 at index 13, giving level 16. For 0 m no entry is
    // smaller, so i reaches 17 and the level is 20.
    int distance=(int) DistanceUtil.getDistance(p1,p2);
    int i=0;
    for (; i < zoom.length; i++) {
      if (zoom[i]<distance) {
        break;
      }
    }
    float level = i+3;
    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, level);
    mBaiduMap.animateMapStatus(u);
  }

  public void onSwitchover() {
    // Forwards the return-button tap to the host only while a listener is set.
    if (mListener != null) {
      mListener.onHistoryFragmentSwitchover();
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that doesn't implement the listener fails immediately on attach.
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
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener is dropped and the MapView is destroyed together with the fragment.
    mListener = null;
    mMapView.onDestroy();
  }

  /**
   * Implemented by the host activity and called when the return icon is tapped.
   */
  public interface OnFragmentInteractionListener {

    void onHistoryFragmentSwitchover();
  }
}
