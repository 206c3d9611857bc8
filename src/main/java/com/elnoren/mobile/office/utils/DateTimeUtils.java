/*
 * Converts between epoch milliseconds, calendar dates and clock strings such as "HH:mm" or
 * "HH:mm:ss", and checks the current time against daily windows read from OfficePrefs. Each helper
 * builds its own SimpleDateFormat or Calendar, using the default time zone except getGmt8Millis
 * and formatHourKey, which use GMT+8. The clock-string parsers take today's date from
 * Calendar.getInstance and overwrite only hour, minute and second, so their results depend on the
 * day they run. On bad input they log and return 0 or an empty string. normalizeTime relies on
 * formatHourMinute for its output.
 */
package com.elnoren.mobile.office.utils;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * 获得今日时间
     * 获取yyyy-MM-dd string
     */
    public static String getTodayDate() {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date todayDate = new Date(calendar.getTimeInMillis());
        return formatter.format(todayDate);
    }

    /**
     * 格式化日历
     */
    public static String formatDate(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // DateFormat.format(Object) accepts a Long and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        return formatter.format(timeMillis);
    }

    /**
     * Returns true when now lies in today's off-work window, with both ends inclusive. Each pref
     * is an "hour,minute" string. If the start is later than the end, for example 22,0 to 2,0, no
     * time of day can pass both checks and the result is always false.
     */
    public static boolean isInDailyWindow(Context context) {
        String time1 = OfficePrefs.getOffWorkCardTimeStart(context);
        String time2 = OfficePrefs.getOffWorkCardTimeEnd(context);

        // These defaults, 18:00 and 23:59, are used when a pref is empty or has no comma.
        int[] time1NumArr = {18, 0};
        int[] time2NumArr = {23, 59};
        if (!StringUtils3.isEmpty(time1) && time1.contains(",")) {
            // For example "18,30" becomes {18, 30}. A value such as "18," or "a,b" throws out of
            // this method, because nothing here catches the exception.
            String[] strNumArr = time1.split(",");
            time1NumArr[0] = Integer.parseInt(strNumArr[0]);
            time1NumArr[1] = Integer.parseInt(strNumArr[1]);
        }

        if (!StringUtils3.isEmpty(time2) && time2.contains(",")) {
            String[] strNumArr = time2.split(",");
            time2NumArr[0] = Integer.parseInt(strNumArr[0]);
            time2NumArr[1] = Integer.parseInt(strNumArr[1]);
        }

        Calendar currentCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        // Calendar.set changes only the listed fields. Seconds become 0, but the milliseconds stay
        // as they were when getInstance ran, so the bounds carry a few stray milliseconds.
        startCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                time1NumArr[0],
                time1NumArr[1],
                0);

        endCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                time2NumArr[0],
                time2NumArr[1],
                0);

        // Now equal to the start or equal to the end still counts as inside the window.
        if (startCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
            return false;
        }

        if ( currentCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            return false;
        }
        return true;
    }

    /**
     * Works the same way as isInDailyWindow but reads the work-card prefs, with default bounds of
     * 06:00 and 18:00.
     */
    public static boolean isInDayTimeWindow(Context context) {
        String time1 = OfficePrefs.getWorkCardTimeStart(context);
        String time2 = OfficePrefs.getWorkCardTimeEnd(context);

        int[] time1NumArr = {6, 0};
        int[] time2NumArr = {18, 0};
        if (!StringUtils3.isEmpty(time1) && time1.contains(",")) {
            String[] strNumArr = time1.split(",");
            time1NumArr[0] = Integer.parseInt(strNumArr[0]);
            time1NumArr[1] = Integer.parseInt(strNumArr[1]);
        }

        if (!StringUtils3.isEmpty(time2) && time2.contains(",")) {
            String[] strNumArr = time2.split(",");
            time2NumArr[0] = Integer.parseInt(strNumArr[0]);
            time2NumArr[1] = Integer.parseInt(strNumArr[1]);
        }

        Calendar currentCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();

        startCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                time1NumArr[0],
                time1NumArr[1],
                0);

        endCalendar.set(currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH),
                time2NumArr[0],
                time2NumArr[1],
                0);

        if (startCalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
            return false;
        }

        if ( currentCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
            return false;
        }

        return true;
    }

    /**
     * 判断是同一天
     */
    public static boolean isSameDay(long milis) {
        try {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date(System.currentTimeMillis()));
            Calendar orignCalendar = Calendar.getInstance();
            orignCalendar.setTime(new Date(milis));
            // The year is checked first because DAY_OF_YEAR values repeat every year, so day 40 of
            // two different years would otherwise match.
            if (orignCalendar.get(Calendar.YEAR) != currentCalendar.get(Calendar.YEAR)) {
                return false;
            }
            if ((orignCalendar.get(Calendar.DAY_OF_YEAR) - currentCalendar
                    .get(Calendar.DAY_OF_YEAR)) != 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断时钟是否偏移了
     */
    public static boolean isClockOffset(long milis) {
        // A non-positive reference time is treated as having nothing to compare against and gives
        // false.
        if (milis > 0) {
            long curMilis = System.currentTimeMillis();
            long gapTime = Math.abs(milis - curMilis);
            // The threshold is 300000 ms, or 5 minutes. A gap of 4 minutes 59 seconds gives false,
            // and exactly 5 minutes gives true.
            if (gapTime >= 5 * 60 * 1000) {
                return true;
            }
        }
        return false;
    }


    /**
     * 将24小时制的时间字符串化转成毫秒数
     */
    public static long parseTimeToMillis(String time) {

        long timeResult = 0;
        try {
            if (StringUtils3.isEmpty(time)) {
                return timeResult;
            }
            // Every part is parsed, but only the first two are used. "8" alone throws
            // ArrayIndexOutOfBounds, which is caught, and 0 is returned.
            String[] strNumArr = time.split(":");
            int[] timeNumArr = new int[strNumArr.length];
            for (int i = 0; i < strNumArr.length; ++i) {
                timeNumArr[i] = Integer.parseInt(strNumArr[i]);
            }
            Calendar calendar = Calendar.getInstance();
            // The milliseconds are not cleared, so "08:30" gives today at 08:30:00 plus the
            // current millisecond.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), timeNumArr[0], timeNumArr[1], 0);

            timeResult = calendar.getTimeInMillis();
        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return timeResult;
    }

    public static long parseTimeToSeconds(String time) {

        long timeResult = 0;
        try {
            if (StringUtils3.isEmpty(time)) {
                return timeResult;
            }
            String[] strNumArr = time.split(":");
            int[] timeNumArr = new int[strNumArr.length];
            for (int i = 0; i < strNumArr.length; ++i) {
                timeNumArr[i] = Integer.parseInt(strNumArr[i]);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), timeNumArr[0], timeNumArr[1], 0);

            // Dividing by 1000 drops the stray milliseconds, so the result is exactly the start of
            // that minute in epoch seconds.
            timeResult = (calendar.getTimeInMillis() / 1000);
        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return timeResult;
    }

    /**
     * Like parseTimeToMillis but truncated to the start of the minute, in epoch milliseconds;
     * for example "08:30" gives today at 08:30:00.000.
     */
    public static long parseTimeToMinuteMillis(String time) {

        long timeResult = 0;
        long second = 1000;
        long minute = 60;
        try {
            if (StringUtils3.isEmpty(time)) {
                return timeResult;
            }
            String[] strNumArr = time.split(":");
            int[] timeNumArr = new int[strNumArr.length];
            for (int i = 0; i < strNumArr.length; ++i) {
                timeNumArr[i] = Integer.parseInt(strNumArr[i]);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), timeNumArr[0], timeNumArr[1], 0);

            // Integer division by 60000 followed by multiplication rounds down to the minute. For
            // example, 08:30:00.437 becomes 08:30:00.000.
            timeResult = (calendar.getTimeInMillis() / (minute * second) * (minute * second));
        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return timeResult;
    }

    /**
     * 转换成24小时制字符串，剔除多余的字符
     * 参数形如03:32:00，返回HH:mm
     */
    public static String normalizeTime(String time) {

        try {
            if (StringUtils3.isEmpty(time)) {
                return "";
            }
            // Three parts are required. "03:32" throws ArrayIndexOutOfBounds on the third index,
            // which is caught, and "" is returned.
            String[] strNumArr = time.split(":");
            int[] timeNumArr = new int[strNumArr.length];
            for (int i = 0; i < strNumArr.length; ++i) {
                timeNumArr[i] = Integer.parseInt(strNumArr[i]);
            }
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient by default, so overflowing values roll over. For example,
            // "25:10:00" lands on tomorrow at 01:10 and formats as "01:10".
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), timeNumArr[0], timeNumArr[1], timeNumArr[2]);

            return formatHourMinute(calendar.getTimeInMillis());
        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return "";
    }

    /**
     * 构造时间格式 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(timeMillis);
    }

    public static String formatDateWithPattern(long timeMillis, String pettern) {
        // An invalid pattern throws IllegalArgumentException from the SimpleDateFormat constructor
        // to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat(pettern);
        return formatter.format(timeMillis);
    }


    public static long getMinuteStartSeconds(long pTime ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( new Date(pTime));
        // Seconds are zeroed and the division below drops milliseconds. For example, 10:15:42.900
        // gives the epoch seconds of 10:15:00.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
        return  (calendar.getTimeInMillis() / 1000);
    }

    public static long getMinuteStartMillis(long pTime ) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( new Date(pTime));
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
        // Milliseconds are cleared so the result is the start of the minute in epoch milliseconds.
        calendar.set(Calendar.MILLISECOND, 0);
        return  calendar.getTimeInMillis();
    }

    /**
     * 剔除秒数
     */
    public static String trimSeconds(String time) {

        try {
            if (StringUtils3.isEmpty(time)) {
                return "";
            }
            // Cuts at the last colon whether or not seconds are present. "08:30:15" gives "08:30",
            // but "08:30" gives "08". A string with no colon makes substring throw, which is
            // caught, and "" is returned.
            int lastSeconsDot = time.lastIndexOf(":");
            return time.substring(0, lastSeconsDot);

        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return "";
    }

    /**
     * 如有秒数则剔除
     */
    public static String trimSecondsIfPresent(String time) {

        try {
            if (StringUtils3.isEmpty(time)) {
                return "";
            }
            String[] timeArray = time.split(":");
            // Only a value with exactly three parts is cut, so "08:30" is returned unchanged.
            if(timeArray.length == 3){
                int lastSeconsDot = time.lastIndexOf(":");
                return time.substring(0, lastSeconsDot);
            }
            return time;
        } catch (Exception e) {
            LogFacade.createWriter().e("TimeFormat", null, e);
        }
        return "";
    }

    /**
     * 构造时间格式 yyyyMMddHHmm
     */
    public static String formatCompactDateTime(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        return formatter.format(new Date(timeMillis));
    }

    public static long getCurrentMinuteSeconds() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 0);

        // The current time, rounded down to the start of its minute, in epoch seconds.
        return (calendar.getTimeInMillis() / 1000);

    }

    public static String getNextMonthTitle(Context context, Calendar pCalendar) {
        int year = pCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12. December (12) rolls over to month
        // 1 of the next year.
        int month =pCalendar.get(Calendar.MONTH) + 1;
        String year1;
        int month1;
        if (month >= 12) {
            year1 = String.valueOf(year + 1);
            month1 = 1;
        } else {
            year1 = String.valueOf(year);
            month1= month+1;
        }
        // The title keeps the full year string, unlike getPreviousMonthTitle, which shortens it.
        return String.format(context.getApplicationContext().getResources().getString(R.string.format_next_year_month), year1, month1);
    }

    public static String getPreviousMonthTitle(Context context, Calendar pCalendar) {
        int year = pCalendar.get(Calendar.YEAR);
        int month =pCalendar.get(Calendar.MONTH) + 1;
        String year1;
        int month1;
        // January rolls back to month 12 of the previous year.
        if (month <= 1) {
            year1 = String.valueOf(year - 1);
            month1 = 12;
        } else {
            year1 = String.valueOf(year);
            month1 = month-1;
        }
        // A year of four or more digits keeps only the digits from index 2 on, so a four-digit
        // year shows as its last two digits.
        if (year1.length() >= 4) {
            year1 = year1.substring(2);
        }
        return String.format(context.getApplicationContext().getResources().getString(R.string.format_year_month), year1, month1);
    }

    /**
     * 构造日期格式 yyyy.MM.dd
     */
    public static String formatDotDate(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        return formatter.format(timeMillis);
    }

    public static long getGmt8Millis() {
        Calendar c = Calendar.getInstance();
        // Epoch milliseconds do not depend on time zone, so the value returned is the same instant
        // as the current system time.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long millis = c.getTimeInMillis();
        return millis;
    }

    /**
     * 构造日期格式 年月日小时
     */
    public static String formatHourKey(long timeMillis) {
        DateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        // The hour key is built in GMT+8 whatever the device zone, so keys from devices in
        // different zones line up.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timekey = sdf.format(new Date(timeMillis));
        return timekey;
    }


    /**
     * 构造时间格式 HH:mm
     */
    public static String formatHourMinute(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(new Date(timeMillis));
    }
    /**
     * 构造时间格式 HH:mm:ss
     */
    public static String formatTimeWithSeconds(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date(timeMillis));
    }

    /**
     * 获取当前时间的小时以及分钟
     */
    public static int[] getCurrentHourMinute() {
        Calendar currentCal = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23, so the pair is a 24-hour clock value.
        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCal.get(Calendar.MINUTE);
        return new int[]{currentHour, currentMinute};
    }

    /**
     * 获取提醒时间的小时以及分钟
     */
    public static int[] getHourMinuteOf(long remindTime) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date(remindTime));
        int currentHour = currentCal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentCal.get(Calendar.MINUTE);
        return new int[]{currentHour, currentMinute};
    }

    /**
     * 得到间隔时间的小时以及分钟
     *
     * @param currentHourMin 当前的小时分钟
     * @param timeStep       间隔的时间（分钟）
     * @param isForward      为true时加上间隔，否则减去
     * @return 返回间隔后的时钟
     */
    public static int[] shiftHourMinute(int[] currentHourMin, int timeStep, boolean isForward) {
        int oneMinute = 60 * 1000;
        // The shift is measured in minutes turned into milliseconds. For example, a timeStep of 20
        // is 1200000 ms.
        long aimMinute = timeStep * oneMinute;

        Calendar todayCal = Calendar.getInstance();
        // Today's date is used as the base so that the shift can cross midnight through normal
        // date arithmetic. For example, {23, 50} moved forward 20 minutes gives {0, 10}.
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH),
                todayCal.get(Calendar.DAY_OF_MONTH), currentHourMin[0], currentHourMin[1], 0);

        long currentTime = todayCal.getTimeInMillis();

        long aimTime = 0;
        if (isForward) {
            aimTime = todayCal.getTimeInMillis() + aimMinute;
        } else {
            aimTime = todayCal.getTimeInMillis() - aimMinute;
        }

        Calendar aimCal = Calendar.getInstance();
        aimCal.setTime(new Date(aimTime));
        // The array passed in is overwritten and returned, so the caller's own array changes too.
        currentHourMin[0] = aimCal.get(Calendar.HOUR_OF_DAY);
        currentHourMin[1] = aimCal.get(Calendar.MINUTE);

        return currentHourMin;
    }

    /**
     * 构造日期格式 yyyy年MM月
     */
    public static String formatChineseYearMonth(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        return formatter.format(timeMillis);
    }

    public static String getCurrentYearMonth() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        Date todayDate = new Date(calendar.getTimeInMillis());
        return formatter.format(todayDate);
    }

    /**
     * 构造日期格式 yyyy-MM
     */
    public static String formatYearMonth(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        return formatter.format(timeMillis);
    }
}
