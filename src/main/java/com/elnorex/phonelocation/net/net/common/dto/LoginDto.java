/*
 * Request body for login with user name and password; the setters return this so a request can be
 * built in one chain, and the getters let the same object be read back.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Log-in by phone number and password; also the cached credentials.
 */
public class LoginDto extends BaseDto {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public LoginDto setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public LoginDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
