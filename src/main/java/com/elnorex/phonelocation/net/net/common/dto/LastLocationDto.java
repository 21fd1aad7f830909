/*
 * Request body for lastLocation, naming the friend by otherUserName.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * A friend's last reported position.
 */
public class LastLocationDto extends BaseDto {
    private String otherUserName;

    /**
     * Returns this so the request can be built in one chain.
     */
    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
