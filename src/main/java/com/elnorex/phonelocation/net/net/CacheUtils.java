/*
 * Keeps the logged-in user and the saved credentials in the "net_cache" preferences, each as a
 * single Gson JSON string written with apply(). Every method is static and looks up the
 * preferences through the application context.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.net.net.common.dto.LoginDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.google.gson.Gson;

/**
 * The cached log-in (LoginVO) and credentials, as JSON in SharedPreferences.
 */
public class CacheUtils {

    private static final String LOGIN_DATA = "login_data";
    private static final String USER_PASSWORD = "user_password";
    private static final Gson GSON = new Gson();

    /**
     * Fetched on every call through MyApplication's context, so callers need no Context argument.
     */
    private static SharedPreferences preferences() {
        return MyApplication.getContext().getSharedPreferences("net_cache", Context.MODE_PRIVATE);
    }

    public static LoginVO getLoginData() {
        // Gson returns null for the null default, so this is null until setLoginData has run;
        // HttpUtils then sends no token header.
        return GSON.fromJson(preferences().getString(LOGIN_DATA, null), LoginVO.class);
    }

    public static void setLoginData(LoginVO loginVO) {
        preferences().edit().putString(LOGIN_DATA, GSON.toJson(loginVO)).apply();
    }

    /**
     * Never null: empty strings when nothing is stored.
     */
    public static LoginDto getUserPassword() {
        LoginDto dto = GSON.fromJson(preferences().getString(USER_PASSWORD, null), LoginDto.class);
        return dto != null ? dto : new LoginDto().setUserName("").setPassword("");
    }

    public static void setUserNamePassword(String userName, String password) {
        // User name and password are stored together as one LoginDto, so getUserPassword reads
        // both back in one piece.
        preferences().edit().putString(USER_PASSWORD, GSON.toJson(new LoginDto().setUserName(userName).setPassword(password))).apply();
    }
}
