/*
 * Holds time-span constants and formatting helpers used for request timestamps and list labels.
 * formatRelative turns a date into a short Chinese label chosen by its distance from now. Below
 * one day it uses elapsed time: just now, minutes, then hours. Past that it uses calendar fields:
 * yesterday, the day before, month-day, or the year for another calendar year.
 */
package com.elnoren.mobile.mobileoa.approval;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ApprovalDateUtils {
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
    public static final long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
    public static final String DATE_FORMAT_MONTH_DAY = "MM-dd";
    public static final String DATE_FORMAT_YEAR = "yyyy";

    /**
     * A new formatter is made on each call with the default locale. Each call reads the clock, so
     * two calls can straddle an hour boundary.
     */
    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String formatTime(long timemillis, String pattern) {
        Date date = new Date(timemillis);
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatRelative(Date date) {
        if (date == null) {
            return "";
        }
        String description;
        // The absolute value makes future dates get the same labels as past ones.
        long diff = System.currentTimeMillis() - date.getTime();
        diff = Math.abs(diff);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar now = Calendar.getInstance();

        if (diff < MILLIS_PER_MINUTE) {
            description = "刚刚";
        } else if (diff >= MILLIS_PER_MINUTE && diff < MILLIS_PER_HOUR) {
            // Integer division truncates, so 150000 ms gives 150000 / 60000 = 2 minutes.
            description = diff / MILLIS_PER_MINUTE + "分钟前";
        } else if (diff >= MILLIS_PER_HOUR && diff < MILLIS_PER_DAY) {
            description = diff / MILLIS_PER_HOUR + "小时前";
        } else if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // 同年
            if (calendar.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                // This counts calendar days rather than elapsed time. With now on the 10th at
                // 08:00 and the date on the 8th at 20:00, the difference is 36 hours and the day
                // difference is 2, so the label is 前天.
                int dayOfMonth = now.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
                if (dayOfMonth == 1) {
                    description = "昨天";
                } else if (dayOfMonth == 2) {
                    description = "前天";
                } else {
                    description = new SimpleDateFormat(DATE_FORMAT_MONTH_DAY, Locale.getDefault()).format(date);
                }
            } else {
                description = new SimpleDateFormat(DATE_FORMAT_MONTH_DAY, Locale.getDefault()).format(date);
            }

        } else {
            // Any other calendar year shows only the year followed by 年.
            description = new SimpleDateFormat(DATE_FORMAT_YEAR, Locale.getDefault()).format(date) + "年";
        }
        return description;
    }
}
