/*
 * Lets the user send a friend request by phone number, with an optional remark. The number can
 * arrive pre-filled through the "phone" extra. Both the btAdd button and the menu_commit item
 * validate the number and pass a RequestFriendDto to FriendInterface.requestFriend. The outcome
 * comes back later as an ApiResponse event on EventBus and is handled on the main thread by
 * requestFriend, which closes the screen on success. Registering in initView and unregistering in
 * onDestroy bracket the time in which that event can be received.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.FriendInterface;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {
    private AppCompatEditText etPhone;
    private AppCompatEditText etName;
    private TextView tvNotInstall;

    /**
     * Stores the number under the "phone" key that initView reads back; a null number just leaves
     * the phone field empty.
     */
    public static void startIntent(Context context, String phone) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initView() {
        // Registration must happen before any request is sent, or the ApiResponse event would have
        // no receiver; onDestroy undoes it.
        EventBus.getDefault().register(this);
        showBack();
        setTitle("添加朋友");
        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.btAdd).setOnClickListener(this);
        tvNotInstall = findViewById(R.id.tvNotInstall);
        etPhone = findViewById(R.id.etPhone);
        etName = findViewById(R.id.etName);
        etPhone.setText(phone);
        // With a number already filled in, only the remark is left to type, so focus skips to the
        // name field.
        if (!TextUtils.isEmpty(phone)) {
            etName.requestFocus();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns the superclass result, so invalid input only shows a toast and the
        // request is simply not sent.
        switch (item.getItemId()) {
            case R.id.menu_commit:
                String phoneStr = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    T.showShort(this, "请输入朋友手机号码");
                    return super.onOptionsItemSelected(item);
                } else if (!AppValidationMgr.isPhone(phoneStr)) {
                    T.showShort(this, getString(R.string.username_only_input_phone_number));
                    return super.onOptionsItemSelected(item);
                } else if (phoneStr.equals(CacheUtils.getLoginData().getUserName())) {
                    T.showShort(this, "不能添加自己为好友");
                    return super.onOptionsItemSelected(item);
                }
                // The remark is trimmed and sent even when empty.
                RequestFriendDto requestFriendDto = new RequestFriendDto().setOtherUserName(phoneStr).setFriendRemark(etName.getText().toString().trim());
                FriendInterface.requestFriend(requestFriendDto);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String phoneStr = "";
        // Checks run in order: empty, then phone format, then equality with the logged-in user
        // name; only input passing all three reaches requestFriend.
        switch (v.getId()) {
            case R.id.btAdd:
                phoneStr = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    T.showShort(this, "请输入朋友手机号码");
                    return;
                } else if (!AppValidationMgr.isPhone(phoneStr)) {
                    T.showShort(this, getString(R.string.username_only_input_phone_number));
                    return;
                } else if (phoneStr.equals(CacheUtils.getLoginData().getUserName())) {
                    T.showShort(this, "不能添加自己为好友");
                } else {
                    RequestFriendDto requestFriendDto = new RequestFriendDto().setOtherUserName(phoneStr).setFriendRemark(etName.getText().toString().trim());
                    FriendInterface.requestFriend(requestFriendDto);
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus delivers every posted ApiResponse here on the main thread. Code 101 shows
     * tvNotInstall and leaves the screen open with no toast. Any other code hides it, shows either
     * the success text or the server message, and finishes only when success() is true.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        if (response.getCode() == 101) {
            tvNotInstall.setVisibility(View.VISIBLE);
        } else {
            tvNotInstall.setVisibility(View.INVISIBLE);
            Toast.makeText(context, response.success() ? "发送请求成功" : response.getMessage(), Toast.LENGTH_LONG).show();
            if (response.success()) {
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

}
