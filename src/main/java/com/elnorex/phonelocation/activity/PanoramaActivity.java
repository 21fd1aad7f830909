/*
 * Shows the Baidu street panorama at a LatLng passed in the intent extra, and closes at once with
 * a message when the extra is missing. The PanoramaView is forwarded the screen's resume, pause
 * and destroy, and a load error is reported by toast.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.T;

/**
 * 全景图界面：显示某一位置的百度全景。
 */
public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {
    private static final String EXTRA_LAT_LNG = "latLng";
    private PanoramaView panoramaView;

    /**
     * 启动全景图界面，latLng 为空时提示并关闭
     */
    public static void startIntent(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra(EXTRA_LAT_LNG, latLng);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("全景");
        panoramaView = findViewById(R.id.panoramaView);
        // A missing extra, as when startIntent got null, yields null here.
        LatLng latLng = getIntent().getParcelableExtra(EXTRA_LAT_LNG);
        if (latLng == null) {
            T.showShort(this, "暂无该位置，无法查看全景");
            finish();
            return;
        }
        panoramaView.setPanoramaViewListener(this);
        // The view takes longitude first, then latitude.
        panoramaView.setPanorama(latLng.longitude, latLng.latitude);
    }

    /**
     * The remaining listener callbacks are left empty; only load errors are acted on.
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
        // The toast is posted to the main thread whichever thread the view calls this listener on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                T.showShort(PanoramaActivity.this, "加载错误，该位置没有街景图");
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

    @Override
    protected void onResume() {
        // panoramaView is assigned before the null check in initView, so these forwards run even
        // when the screen closes early.
        panoramaView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        panoramaView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        panoramaView.destroy();
        super.onDestroy();
    }
}
