package com.android.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** Date and minute of a time in milliseconds, e.g. 2024-03-01 08:30. */
    public static String getDateTimeStr(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    public static String getDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateTimeByDay(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String getNowDataFormat(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /** The time a timed notice goes out: the year is left out when it is this year. */
    public static String getTimedSendTime(Date date) {
        return format(date.getTime(), isThisTime(date, "yyyy") ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** Whether the date falls in the current period the pattern names ("yyyy": this year, "yyyy-MM-dd": today). */
    public static boolean isThisTime(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date).equals(sdf.format(new Date()));
    }
}
