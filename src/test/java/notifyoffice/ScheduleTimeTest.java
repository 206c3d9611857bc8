/*
 * Plain JUnit tests, run without Robolectric, of ScheduleTimeFormatter.parseTime, which turns a
 * title into epoch milliseconds. Results are read back field by field through Calendar in the
 * default time zone. Titles with no day or time, and an hour past 23, must throw
 * IllegalArgumentException.
 */
package notifyoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elnoren.mobile.mobileoa.schedule.ScheduleTimeFormatter;

import org.junit.Test;

import java.util.Calendar;

/** The time a new schedule takes from its title (ScheduleEditDialog, ScheduleDetailActivity). */
public class ScheduleTimeTest {

    @Test
    public void dayAndTimeOfDayAreReadFromTheTitle() {
        Calendar expected = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls into the next year, so on Dec 31 both sides compare as day
        // 1.
        expected.add(Calendar.DAY_OF_YEAR, 1);
        Calendar parsed = Calendar.getInstance();
        // The first title must give tomorrow at 15:30.
        parsed.setTimeInMillis(ScheduleTimeFormatter.parseTime("明天下午三点半开会"));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), parsed.get(Calendar.DAY_OF_YEAR));
        assertEquals(15, parsed.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, parsed.get(Calendar.MINUTE));

        // The same Calendar is reused, since every field checked is set again from the new
        // milliseconds.
        parsed.setTimeInMillis(ScheduleTimeFormatter.parseTime("3月8日交报告"));
        // Calendar months count from zero, so MARCH is 2. The comparison uses the constant.
        assertEquals(Calendar.MARCH, parsed.get(Calendar.MONTH));
        assertEquals(8, parsed.get(Calendar.DAY_OF_MONTH));
        // a day without a time of day is the day at 00:00, which the calendar shows as "no time set"
        assertEquals(0, parsed.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, parsed.get(Calendar.MINUTE));
    }

    @Test
    public void tomorrowEveningIsTomorrow() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, 1);
        Calendar parsed = Calendar.getInstance();
        // Expected tomorrow at 20:00 exactly.
        parsed.setTimeInMillis(ScheduleTimeFormatter.parseTime("明晚八点看电影"));
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), parsed.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, parsed.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, parsed.get(Calendar.MINUTE));
    }

    @Test
    public void aTitleWithoutATimeHasNone() {
        try {
            // fail sits inside the try, and the AssertionError it throws is not an
            // IllegalArgumentException, so it escapes the catch and fails the test.
            ScheduleTimeFormatter.parseTime("买牛奶");
            fail("a title with no day or time must not get one");
        } catch (IllegalArgumentException expected) {
            // the callers store 0: no time
        }
        try {
            // An hour past 23 must also be refused.
            ScheduleTimeFormatter.parseTime("晚上25点");
            fail("an hour past 23 is no time");
        } catch (IllegalArgumentException expected) {
        }
    }
}
