/*
 * Two-button dialog that, on open, tries a Baidu Map marker intent first and falls back to a geo:
 * intent, toasting when neither resolves; both buttons then dismiss it. The layout is set in
 * onCreate, so the views exist only once the dialog is shown.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.T;

/**
 * 导航提示：用手机上的地图应用打开某一位置，先找百度地图，再找任一能打开 geo: 地址的地图应用。
 */
public class MapTipsDialog extends Dialog implements View.OnClickListener {
    private LatLng latLng;

    public MapTipsDialog(Context context) {
        super(context, R.style.myDialogTheme);
    }

    /**
     * Must be called before the open button is tapped, since openMap reads the position.
     */
    public MapTipsDialog setLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_tips);
        findViewById(R.id.btMapCancel).setOnClickListener(this);
        findViewById(R.id.btMapOpen).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btMapOpen:
                openMap();
                break;
        }
        // Runs after openMap too, so the dialog closes whether the map opened or the toast showed.
        dismiss();
    }

    private void openMap() {
        // Latitude comes first: a position of 39.9, 116.4 gives the point 39.9,116.4, used
        // unchanged in both intents.
        String point = latLng.latitude + "," + latLng.longitude;
        // 百度地图使用与本应用相同的 bd09 坐标
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location=" + point
                + "&coord_type=bd09ll&title=" + Uri.encode("好友位置") + "&src=" + getContext().getPackageName()));
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        }
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        } else {
            T.showShort(getContext(), "未安装地图应用，无法导航");
        }
    }
}
