/*
 * Request body for history, naming the friend and the day.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * A friend's track for one day ("yyyy-MM-dd").
 */
public class QueryLocationHistoryDto extends BaseDto {
    /**
     * TimeUtils.getMonthAndDayTimeFormat(offset) builds this string for today plus offset days.
     */
    private String day;
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
