package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;

/**
 * The logged-in user: name (phone number), the token every call carries, and the features.
 */
public class LoginVO {
    private String userName;
    private String token;
    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public void setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
    }
}
