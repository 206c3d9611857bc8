/*
 * Checks the work log calendar screen under Robolectric. The test picks a start date and an end
 * date through the date picker's OK, asserting that the screen's OK becomes clickable only once
 * both are set. Tapping OK then starts the log list, whose intent carries the dates the screen
 * holds.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CommLogCalanderSelectActivity;
import com.elnoren.mobile.note.ui.ShareCommonLogListActivity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The work log's calendar: OK waits for both dates, then opens the log list for the range picked. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogCalendarJobTest {

    @Test
    public void okOpensTheLogListOnlyWithBothDates() {
        // No intent extras or sign-in are needed. The screen starts with no dates chosen.
        CommLogCalanderSelectActivity calendar = Robolectric.buildActivity(CommLogCalanderSelectActivity.class).setup().visible().get();
        assertFalse(calendar.findViewById(R.id.tv_ok).isClickable()); // no date yet: a tap doesn't reach OK

        // Tapping the start row opens the date picker, and idling lets it show. Its OK button is
        // found through the window's decor view, not the activity's content.
        calendar.findViewById(R.id.rl_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        calendar.getWindow().getDecorView().findViewById(R.id.btnSubmit).performClick(); // the picker's OK: today
        shadowOf(Looper.getMainLooper()).idle();
        // One date is not enough, so OK stays unclickable after only the start is set.
        assertFalse(calendar.findViewById(R.id.tv_ok).isClickable());
        calendar.findViewById(R.id.rl_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        calendar.getWindow().getDecorView().findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With both dates set, OK becomes clickable.
        assertTrue(calendar.findViewById(R.id.tv_ok).isClickable());
        calendar.findViewById(R.id.tv_ok).performClick();
        // The log list is started without a result, and its intent is read from the activity's
        // shadow.
        Intent list = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ShareCommonLogListActivity.class.getName(), list.getComponent().getClassName());
        // The intent's dates must equal the screen's startDate and endDate fields, compared with
        // Date.equals.
        assertEquals(calendar.startDate, (Date) list.getSerializableExtra("startTime"));
        assertEquals(calendar.endDate, (Date) list.getSerializableExtra("endTime"));
    }
}
