package com.elnorex.phonelocation.net.net.common.vo;

/**
 * One feature the user has paid for; expireTime (epoch ms) counts when limitExpireTime.
 */
public class UserFeatureVO {
    private String featureName;
    private boolean limitExpireTime;
    private long expireTime;

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
