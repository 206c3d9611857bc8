package com.elnoren.mobile.chat.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages: the label over a message, whether two messages are close enough to share
 * one label, and how many days old a message is.
 */
public class ChatTimeUtil {

    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    /**
     * The label over a message: "HH:mm" today, "Yesterday HH:mm" yesterday, "MM-dd HH:mm" this year and
     * "yyyy-MM-dd HH:mm" before; with fullDate always the whole date and time.
     */
    public static String formatMessageTime(long time, boolean fullDate) {
        if (fullDate) {
            return format("yyyy-MM-dd HH:mm", time);
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        int days = daysBetween(then, now);
        if (days == 0) {
            return format("HH:mm", time);
        }
        if (days == 1) {
            return "Yesterday " + format("HH:mm", time);
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** A later message under five minutes after the earlier one (or before it) shares its label. */
    public static boolean isWithinFiveMinutes(long time, long previousTime) {
        return time - previousTime < FIVE_MINUTES;
    }

    /** Whole calendar days from the time to today; 0 for today. */
    public static long daysSince(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return daysBetween(then, Calendar.getInstance());
    }

    /** "5 minutes ago" and the like, in the device's language, for screen readers. */
    public static String formatTimeAgoLocalized(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static int daysBetween(Calendar from, Calendar to) {
        // Midnights are whole days apart; rounding absorbs an hour gained or lost to daylight saving.
        return (int) Math.round((startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis()) / (double) DateUtils.DAY_IN_MILLIS);
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
