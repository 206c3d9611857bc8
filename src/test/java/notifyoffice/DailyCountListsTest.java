/*
 * Signs in, opens attendance statistics directly and waits for its header. It then taps the Absent
 * and Leave counts in turn through open. open finds the label's view and climbs to the nearest
 * ancestor with a click listener, then clicks it. It builds the started activity from the recorded
 * intent and waits until that activity's loading view is gone. Each list's header visibility and
 * error message are then checked.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.office.attendance.statistics.SpecificDailyStatisticsActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daily statistics' Absent and Leave counts open the day's list (SpecificDailyStatisticsActivity): Absent shows its
 * zero counts and "No data", as the unit has no attendance groups; Leave, with no leave types in the unit, "No data".
 */
@RunWith(RobolectricTestRunner.class)
public class DailyCountListsTest {

    @Test
    public void absentAndLeaveOpenTheDaysLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-dora");
        AttendanceStatisticsActivity statistics = Robolectric.buildActivity(AttendanceStatisticsActivity.class).setup().get();
        idleUntil(() -> statistics.findViewById(R.id.ds_header_view) != null);

        SpecificDailyStatisticsActivity absent = open(statistics, "Absent");
        // Absent keeps its header shown with zero counts, such as "0 absences, ", even though its
        // list is empty.
        assertEquals(View.VISIBLE, absent.headView.getVisibility());
        assertNotNull(NoticeTrashJobTest.withText(absent.headView, "0 absences, "));
        assertEquals("No data", absent.errorLayout.messageView.getText().toString());

        SpecificDailyStatisticsActivity leave = open(statistics, "Leave");
        // Leave hides its header entirely when there is nothing to list.
        assertEquals(View.GONE, leave.headView.getVisibility());
        assertEquals("No data", leave.errorLayout.messageView.getText().toString());
    }

    /** Taps the count with that label and starts the list it opens, once its load has ended. */
    static SpecificDailyStatisticsActivity open(AttendanceStatisticsActivity statistics, String label) throws InterruptedException {
        // The label is often a child of the clickable count, hence the climb; a null from
        // withText, or no ancestor with a listener, ends the test with an exception.
        View count = NoticeTrashJobTest.withText(statistics.getWindow().getDecorView(), label);
        while (!count.hasOnClickListeners()) count = (View) count.getParent();
        count.performClick();
        // performClick only records the start under Robolectric; the activity is built here from
        // that intent.
        Intent opened = shadowOf(statistics).getNextStartedActivity();
        SpecificDailyStatisticsActivity list = Robolectric.buildActivity(SpecificDailyStatisticsActivity.class, opened).setup().get();
        // The loading view is GONE once the load ends, whether it found data or not, so the error
        // message is settled before it is read.
        idleUntil(() -> list.loadingView.getVisibility() == View.GONE);
        return list;
    }
}
