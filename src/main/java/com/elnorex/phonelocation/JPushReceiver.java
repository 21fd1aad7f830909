/*
 * Turns each custom push message into a JPushBean parsed from its JSON and hands it to the shared
 * NoticeManager: a new friend request goes to noticeRequest, and every other status goes to
 * noticeArrived. Other push actions, such as notifications or registration, are ignored.
 */
package com.elnorex.phonelocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.util.jutil.NoticeManager;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的自定义消息（JPushBean 的 JSON）：好友请求交给 onNoticeRequest，对方的同意/拒绝交给 onNoticeArrived。
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        // Gson returns null for a null or empty message extra, and the next check drops that case.
        JPushBean jPushBean = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), JPushBean.class);
        if (jPushBean == null) {
            return;
        }
        if (jPushBean.getRequestStatus() == FriendRequestStatusEnum.REQUEST) {
            NoticeManager.getInstance().noticeRequest(jPushBean);
        } else {
            NoticeManager.getInstance().noticeArrived(jPushBean);
        }
    }
}
