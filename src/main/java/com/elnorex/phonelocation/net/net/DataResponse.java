package com.elnorex.phonelocation.net.net;

/**
 * An answer envelope with data. Never posted on EventBus (it is an ApiResponse).
 */
public class DataResponse<T> extends ApiResponse {
    private T data;

    public T getData() {
        return data;
    }
}
