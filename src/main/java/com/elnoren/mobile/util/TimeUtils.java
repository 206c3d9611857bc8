/*
 * Turns epoch-millisecond times into display strings in the default time zone, dropping the year
 * when it equals the current year; formatRelativeTime first tries relative wording from fixed
 * millisecond spans built by the get...Millis helpers.
 */
package com.elnoren.mobile.util;

import android.content.Context;

import com.gartetor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static String formatPostTime(long time) {
        String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        Calendar calendar = Calendar.getInstance();
        // The current-year test is a text prefix check: a time in the current year begins with
        // that year, so it is reformatted without it.
        if (timeString.startsWith(calendar.get(Calendar.YEAR) + "")) {
            timeString = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        return timeString;
    }

    public static String formatUpdateTime(long lastUpdateTime) {
        String comments = "";
        Calendar calendar = Calendar.getInstance();
        int current = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(lastUpdateTime);
        int lastUpdate = calendar.get(Calendar.YEAR);
        if (current == lastUpdate) {
            comments = new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastUpdateTime)).toString();
        } else {
            comments = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lastUpdateTime)).toString();
        }
        return comments;
    }

    /**
     * a）一分钟内显示“刚刚”，一小时内显示“x分钟前”，一天内显示“x小时前”，两天内显示“昨天”；
     * b）同年显示x月x日；
     * c) 跨年，显示x年x月x日
     */
    public static String formatRelativeTime(long lastUpdateTime, Context context) {
        // A time in the future makes this negative, which falls under one minute and gives the
        // Justnow string.
        long time = System.currentTimeMillis() - lastUpdateTime;

        if (time < getMinuteMillis()) {
            return context.getString(R.string.pcenter_replyme_Justnow);
        }

        if (time < getHourMillis()) {
            return time / getMinuteMillis() + context.getString(R.string.pcenter_replyme_minutesago);
        }
        if (time < getDayMillis()) {
            // Integer division floors: 90 minutes is 5400000 ms, not under 3600000 but under
            // 86400000, so it shows 1 with the hours-ago string.
            return time / getHourMillis() + context.getString(R.string.pcenter_replyme_hoursago);
        }
        // Any age from 24 up to 48 hours gives the yesterday string, whatever the calendar date.
        if (time < getTwoDaysMillis()) {
            return context.getString(R.string.pcenter_replyme_yestoday);
        }

        String comments = "";
        Calendar calendar = Calendar.getInstance();
        int current = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(lastUpdateTime);
        int lastUpdate = calendar.get(Calendar.YEAR);
        if (current == lastUpdate) {
            comments = new SimpleDateFormat("MM-dd").format(new Date(lastUpdateTime)).toString();
        } else {
            comments = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastUpdateTime)).toString();
        }

        return comments;
    }

    public static long getMinuteMillis() {
        return 60 * 1000;
    }

    public static long getHourMillis() {
        return getMinuteMillis() * 60;
    }

    public static long getDayMillis() {
        return getHourMillis() * 24;
    }

    /**
     * 172800000 ms; the spans below it are 60000, 3600000 and 86400000 for minute, hour and day.
     */
    public static long getTwoDaysMillis() {
        return getDayMillis() * 2;
    }
}
