/*
 * Shows a back button, the title and two labels filled from PublicUtil: the app name, and the
 * version name after a version prefix and a space.
 */
package com.elnorex.phonelocation.activity;

import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.util.PublicUtil;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("关于我们");
        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setText(PublicUtil.getAppName());
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("版本 " + PublicUtil.getVersionName());
    }
}
