/*
 * Shows account and app settings: VIP state, user name, version, a save-history switch, and links
 * to the payment, about and protocol screens. initView binds the views and listeners, and initData
 * fills the texts that depend on VIP state. initData runs again when the pay screen returns
 * RESULT_OK for REQUEST_PAY. Logout goes through a confirmation dialog that clears stored
 * credentials and cached state before opening the login screen.
 */
package com.elnorex.phonelocation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * Clicks from the four bound views arrive in onClick because this fragment is passed as their
 * listener.
 */
public class SettingFragment extends BaseFragment {


    private AppCompatCheckBox radioButton;
    private RelativeLayout protocolRelative, aboutRelative;
    private TextView tvLogout, tvMember;
    private ImageView iv_click;
    private TextView user;
    private View cvMember;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // initData runs after initView because it writes to views that initView binds.
        initView(view);
        initData();
        return view;
    }
    /**
     * Calls isVIP once per view. VIP users get the member text, no click hint icon and the VIP
     * label.
     */
    public void initData(){
        tvMember.setText(AppValidationMgr.isVIP() ? "已开通Plus会员" : "暂未开通Plus会员");
        iv_click.setVisibility(AppValidationMgr.isVIP() ? View.GONE : View.VISIBLE);
        user.setText(AppValidationMgr.isVIP() ? "VIP用户" : "普通用户");
    }
    public void initView(View view) {
        user = view.findViewById(R.id.user);
        radioButton = view.findViewById(R.id.radioButton);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        aboutRelative = view.findViewById(R.id.aboutRelative);
        tvMember = view.findViewById(R.id.tvMember);
        tvLogout = view.findViewById(R.id.tvLogout);
        cvMember = view.findViewById(R.id.cvMember);
        iv_click = view.findViewById(R.id.iv_click);

        cvMember.setOnClickListener(this);
        protocolRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        TextView tvPhone = view.findViewById(R.id.tvName);
        // Shows the stored user name, which logout sets to an empty string.
        tvPhone.setText(CacheUtils.getUserPassword().getUserName());

        TextView tvVersion = view.findViewById(R.id.tvVersion);
        tvVersion.setText(PublicUtil.getVersionName());

        // Shows the stored is_save_history (default on, as HomeFragment reads it) and stores each
        // change.
        radioButton.setChecked(SharePreferenceUtils.getBoolean("is_save_history", true));
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> SharePreferenceUtils.put("is_save_history", isChecked));
    }


    /**
     * Request code for the pay screen, checked together with RESULT_OK in onActivityResult.
     */
    public static final int REQUEST_PAY = 2002;

    @Override
    public void onClick(View view) {
        // The base class handles the click before the switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cvMember:
                // A tap on the member card by a VIP user does nothing.
                if (!AppValidationMgr.isVIP()) {
                    startActivityForResult(new Intent(context, PayActivity.class), REQUEST_PAY);
                }
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.tvLogout:
                //弹出退出确认对话框
                logoutDialog();
                break;
        }

    }

    private void logoutDialog() {
        new DialogTextViewBuilder.Builder(context, "退出", "确定退出登录？", "退出")
                .twoButton("取消")
                .listener(new DialogTextViewBuilder.DialogOnClickListener() {
                    @Override
                    public void oneClick() {
                        // Zeroing the cached latitude and longitude means the fallback in
                        // LocationFragment.showLocation no longer centres on the previous user's
                        // last cached position.
                        MyApplication.exitApp();
                        CacheUtils.setUserNamePassword("", "");
                        SharePreferenceUtils.put("is_read_protocol", false);
                        CacheInteracter interacter = new CacheInteracter(context);
                        interacter.setLatitude(0);
                        interacter.setLongitude(0);
                        SharePreferenceUtils.remove("save_time");
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                    @Override
                    public void twoClick() {

                    }
                }).build(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pay result refreshes the VIP texts. Any other result leaves them
        // unchanged.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            initData();
        }

    }
}
