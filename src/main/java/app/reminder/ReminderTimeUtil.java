/*
 * Turns reminder times into display strings. One method gives a formatted date with a weekday
 * label appended; the other maps a repeat interval in milliseconds to a string resource.
 */
package app.reminder;

import static app.reminder.ReminderConstants.ONE_DAY_MILLIS;

import android.content.Context;

import com.elnoren.reminder.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReminderTimeUtil {
    public static String formatDateTime(Long time) {
        DateFormat format = new SimpleDateFormat("");
        Date date = new Date(time);
        String[] weekDays = {"", "", "", "",
                "", "", ""};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index 0
        // to 6 into the seven-entry array.
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay < 0) {
            weekDay = 0;
        }
        return format.format(date) + "   " + weekDays[weekDay];
    }


    public static String describeRepeat(Context context, Long interval) {
        String describe = "";
        // The interval is compared with whole-day multiples as int values; 604,800,000 ms, which
        // is 7 days, gives remind_one_week. An interval matching no branch, such as 2 days,
        // returns the initial describe value.
        if (0 == interval)
            describe = context.getResources().getString(R.string.remind_never);
        else if (ONE_DAY_MILLIS.intValue() == interval.intValue())
            describe = context.getResources().getString(R.string.remind_everyday);
        else if (ONE_DAY_MILLIS.intValue() * 7 == interval.intValue())
            describe = context.getResources().getString(R.string.remind_one_week);
        else if (ONE_DAY_MILLIS.intValue() * 14 == interval.intValue())
            describe = context.getResources().getString(R.string.remind_two_weeks);
        else if (ONE_DAY_MILLIS.intValue() * 30 == interval.intValue())
            describe = context.getResources().getString(R.string.remind_one_mounth);
        else if (ONE_DAY_MILLIS.intValue() * 365 == interval.intValue())
            describe = context.getResources().getString(R.string.remind_one_year);
        return describe;
    }
}
