package paint2;

import java.util.Calendar;

/**
 * Today's date for the punch calendar, with months counted 1 to 12.
 */
public class DateUtils2 {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static int getCurrentYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    public static int getCurrentDay() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /** Start of the given day (month 1 to 12) in the device's time zone, in milliseconds. */
    public static long toMillis(int year, int month, int day) {
        Calendar calendar = getCalendar();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
