package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Accepts or declines one incoming friend request.
 */
public class ProcessRequestFriendDto extends BaseDto {
    /**
     * The id of a JPushBean from requestList, as FriendTest.answer passes it.
     */
    private long requestId;
    /**
     * Defaults to false, so a request built without setAccept declines.
     */
    private boolean accept;

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public boolean isAccept() {
        return accept;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }
}
