package com.elnorex.phonelocation.util;

import android.content.Context;
import android.text.TextUtils;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;

/**
 * Phone-number checks and the member (VIP) check.
 */
public class AppValidationMgr {

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * Checks a typed number; when it is refused, a toast says why.
     */
    public static boolean isInputPhoneSucceed(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            T.showShort(context, "请输入手机号码");
            return false;
        }
        if (!isPhone(phone)) {
            T.showShort(context, context.getString(R.string.username_only_input_phone_number));
            return false;
        }
        return true;
    }

    /**
     * A member has, in the cached login, a feature without time limit or one not yet expired.
     * Only a paid order gives a feature.
     */
    public static boolean isVIP() {
        LoginVO login = CacheUtils.getLoginData();
        if (login == null || login.getUserFeatures() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (UserFeatureVO feature : login.getUserFeatures()) {
            if (!feature.isLimitExpireTime() || feature.getExpireTime() > now) {
                return true;
            }
        }
        return false;
    }
}
