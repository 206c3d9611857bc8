/*
 * Constants shared by the reminder code: a log tag, a date-time pattern, and the lengths of a day
 * and a minute in milliseconds.
 */
package app.reminder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ReminderConstants {

    public static final String REMINDER_TAG = "reminder";

    public static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * 24*60*60 = 86,400 and times 1000L gives 86,400,000; the L literal makes the last multiply a
     * long one.
     */
    public static final Long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;  //一天的毫秒数
    public static final Long ONE_MINUTE_MILLIS = 60 * 1000L;

    public static String text = "";



}
