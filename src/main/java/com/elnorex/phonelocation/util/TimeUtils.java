package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates: the day labels of the track tabs and the day string sent to the server.
 */
public class TimeUtils {

    public static String convertTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The label of today plus dayOffset days, e.g. "12月18日".
     */
    public static String getMonthAndDay(int dayOffset) {
        return convertTime(day(dayOffset), "M月d日");
    }

    /**
     * Today plus dayOffset days as the server takes it, "yyyy-MM-dd".
     */
    public static String getMonthAndDayTimeFormat(int dayOffset) {
        return convertTime(day(dayOffset), "yyyy-MM-dd");
    }

    private static long day(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTimeInMillis();
    }
}
