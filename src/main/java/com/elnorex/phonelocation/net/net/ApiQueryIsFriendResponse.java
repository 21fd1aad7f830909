package com.elnorex.phonelocation.net.net;

/**
 * The answer to isNotFriend: success when the number has an account and is no friend yet, 101 when
 * it has no account, 102 when it is a friend already. Deliberately not an ApiResponse: EventBus
 * would hand it to ApiResponse subscribers too.
 */
public class ApiQueryIsFriendResponse {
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
