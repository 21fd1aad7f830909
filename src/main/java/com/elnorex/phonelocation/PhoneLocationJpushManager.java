/*
 * Starts the push SDK and, when a log-in is cached, sets the user name as the device alias with
 * sequence 1; without a cached log-in only the init runs.
 */
package com.elnorex.phonelocation;

import android.content.Context;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送注册：以登录用户名为别名，服务器按别名推送好友请求和答复。
 */
public class PhoneLocationJpushManager {

    public static void registerJpushManager(Context context) {
        JPushInterface.init(context);
        LoginVO loginVO = CacheUtils.getLoginData();
        if (loginVO != null) {
            JPushInterface.setAlias(context, 1, loginVO.getUserName());
        }
    }
}
