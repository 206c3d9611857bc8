/*
 * Checks that tapping the Late and Left early counts on the Monthly statistics tab starts a
 * LateEarlyListActivity that loads an empty list with a count of 0. The test signs an account in
 * and reaches a loaded Monthly tab through MonthlyStatisticsJobTest.openMonthly. It then calls
 * open once per row; open clicks the row, catches the Intent that the click starts and builds that
 * activity itself.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.office.attendance.statistics.LateEarlyListActivity;
import com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Monthly tab's Late and Left early open the month's lists (LateEarlyListActivity by month), which load and count no
 * one, as the unit has no work times to be late for or leave early from.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyLateEarlyTest {

    @Test
    public void lateAndLeftEarlyOpenTheMonthsLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Clearing the singleton makes createInstanceWith build a fresh AccountManager on this
        // test's Application, instead of reusing one left behind by an earlier test.
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-lena");
        MonthlyStatisticsFragment monthly = MonthlyStatisticsJobTest.openMonthly();

        // The assertions tie list position 2 to the Late row and position 3 to the Left early row.
        LateEarlyListActivity late = open(monthly, 2);
        assertEquals("Late this month", late.toolbar.getTitleView().getText().toString());
        assertEquals("Late 0", late.monthlyHeader.countView.getText().toString());
        assertTrue(late.entries.isEmpty());

        LateEarlyListActivity early = open(monthly, 3);
        assertEquals("Left early 0", early.monthlyHeader.countView.getText().toString());
    }

    /** Taps the month's count at that list position (scrolled to) and starts the list it opens, once loaded. */
    static LateEarlyListActivity open(MonthlyStatisticsFragment monthly, int position) throws InterruptedException {
        RecyclerView list = monthly.recyclerView;
        list.scrollToPosition(position);
        // A row's view holder exists only after layout has run on the main looper. This loop polls
        // at most 50 times, advancing the looper 50 ms each time, which is 2.5 s in all. If the
        // row never binds, the click on the next line fails.
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent opened = shadowOf(monthly.getActivity()).getNextStartedActivity();
        LateEarlyListActivity page = Robolectric.buildActivity(LateEarlyListActivity.class, opened).setup().get();
        // The page loads its entries asynchronously, so this wait keeps the empty-list checks from
        // passing just because nothing has loaded yet.
        idleUntil(() -> page.loadSucceeded);
        assertTrue(page.loadSucceeded);
        return page;
    }
}
