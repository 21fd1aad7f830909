package com.elnorex.phonelocation.net.net;

/**
 * The server's answer envelope: code 0 is success, 101 means the number has no account.
 */
public class ApiResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public boolean success() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }
}
