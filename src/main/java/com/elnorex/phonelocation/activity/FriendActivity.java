/*
 * Friend management screen. It reuses the activity_setting layout, shows a FriendFragment in its
 * container, and turns the toolbar's right-hand text into an add button that opens either the
 * add-friend screen or the pay screen.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.view.View;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.util.AppValidationMgr;

/**
 * 好友管理
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("我的朋友");
        setRightText("添加");
        findViewById(R.id.tvRight).setOnClickListener(this);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FriendFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                openAddFriend();
                break;
        }
    }

    private void openAddFriend() {
        // Only VIP users may add friends; everyone else is sent to PayActivity instead.
        if (!AppValidationMgr.isVIP()) {//普通会员
            startActivity(new Intent(context, PayActivity.class));
        } else {//VIP 权限
            AddFriendActivity.startIntent(context, "");
        }
    }
}
