package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times of the schedules: shown as text, and read out of a schedule's title ("明天下午三点开会").
 * A time of 00:00:00 means only the day is set (see ScheduleCalendarDialog).
 */
public class ScheduleTimeFormatter {

    public static String dayWords = "今天|今日|明天|明日|明晚|大后天|后天";
    public static String weekWords = "(下)?(周|星期|礼拜)([一二三四五六日天1-7])";
    public static String numberChars = "0-9零一二两三四五六七八九十";

    /**
     * The time of day alone, as HH:mm.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time);
    }

    /**
     * Day and time in the device's own format; the year only when it is not this year, the time
     * only when one is set.
     */
    public static String formatTime(Context context, long time) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        int flags = DateUtils.FORMAT_SHOW_DATE;
        if (target.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        if (target.get(Calendar.HOUR_OF_DAY) != 0 || target.get(Calendar.MINUTE) != 0 || target.get(Calendar.SECOND) != 0) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }

    /**
     * Reads a day (今天/明天/后天/大后天, X月X日, 周X, 下周X) and a time of day (上午/下午/晚上 ... X点,
     * X点半, X点Y分, X:Y) out of the text. A day without a time gives that day at 00:00:00; a
     * time without a day is today. Text with neither throws IllegalArgumentException.
     */
    public static long parseTime(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no time in text");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        boolean found = false;

        String day = RegexUtil.findFirst(text, RegexUtil.alternate(dayWords.split("\\|")));
        String monthDay = RegexUtil.findFirst(text, RegexUtil.concatGroups(RegexUtil.oneOrMore(numberChars), "月", RegexUtil.oneOrMore(numberChars), "[日号]"));
        String week = RegexUtil.findFirst(text, weekWords);
        if (!monthDay.isEmpty()) {
            int month = toNumber(monthDay.substring(0, monthDay.indexOf('月')));
            int date = toNumber(monthDay.substring(monthDay.indexOf('月') + 1, monthDay.length() - 1));
            if (month < 1 || month > 12 || date < 1 || date > 31) {
                throw new IllegalArgumentException("bad date: " + monthDay);
            }
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, date);
            found = true;
        } else if (!day.isEmpty()) {
            int offset = 0;
            if (day.startsWith("明")) {
                offset = 1;
            } else if (day.equals("后天")) {
                offset = 2;
            } else if (day.equals("大后天")) {
                offset = 3;
            }
            calendar.add(Calendar.DAY_OF_YEAR, offset);
            found = true;
        } else if (!week.isEmpty()) {
            String weekDay = week.substring(week.length() - 1);
            int target = "日天".contains(weekDay) || weekDay.equals("7") ? 7 : toNumber(weekDay);
            // Monday is 1 and Sunday is 7; a plain 周X is this week's or the next one still ahead.
            int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            int offset = target - today;
            if (week.startsWith("下")) {
                offset += 7;
            } else if (offset < 0) {
                offset += 7;
            }
            calendar.add(Calendar.DAY_OF_YEAR, offset);
            found = true;
        }

        int hour = -1;
        int minute = 0;
        String clock = RegexUtil.findFirst(text, "([0-9]{1,2})[:：]([0-9]{2})");
        String point = RegexUtil.findFirst(text, RegexUtil.concatGroups(RegexUtil.oneOrMore(numberChars), "[点时]", "(半|" + RegexUtil.oneOrMore(numberChars) + "分?)?"));
        if (!clock.isEmpty()) {
            String[] parts = clock.split("[:：]");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } else if (!point.isEmpty()) {
            int split = point.indexOf('点') >= 0 ? point.indexOf('点') : point.indexOf('时');
            hour = toNumber(point.substring(0, split));
            String rest = point.substring(split + 1).replace("分", "");
            if (rest.equals("半")) {
                minute = 30;
            } else if (!rest.isEmpty()) {
                minute = toNumber(rest);
            }
        }
        if (hour >= 0) {
            if (hour < 12 && RegexUtil.findFirst(text, "下午|傍晚|晚上|今晚|明晚|夜里").length() > 0) {
                hour += 12;
            } else if (hour < 6 && RegexUtil.findFirst(text, "中午").length() > 0) {
                hour += 12;
            }
            if (hour > 23 || minute > 59) {
                throw new IllegalArgumentException("bad time: " + text);
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            found = true;
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        if (!found) {
            throw new IllegalArgumentException("no time in text: " + text);
        }
        return calendar.getTimeInMillis();
    }

    public static int toNumber(String number) {
        if (ChineseNumberUtil.isArabicDigits(number)) {
            return Integer.parseInt(number);
        }
        if (number.replace("零", "").isEmpty()) {
            return 0;
        }
        return ChineseNumberUtil.fromChinese(number.replace('两', '二'));
    }
}
