package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;

import android.app.Application;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.attendance.AttendanceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Attendance statistics' Monthly tab shows the month's counts: Attendance counts one more after the account's on-duty punch, and
 * Late (as early, leave, out and overtime) is 0, as the unit has no rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyStatisticsJobTest {

    @Test
    public void theMonthlyTabShowsTheMonthsCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        String puid = signIn(manager, "notify-monty");
        // The unit's count before this account punched (other accounts of the unit may have punched this month).
        int before = openMonthly().statisticsItems.get(0).getUserCount();
        PunchRecord record = new PunchRecord();
        record.setDeptId("0");
        record.setUid(puid);
        record.setDuty(1);
        boolean[] sent = new boolean[1];
        AttendanceApi.getInstance().submitPunchRecord(record).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
        MonthlyStatisticsFragment page = openMonthly();
        assertEquals(6, page.statisticsItems.size());
        assertEquals(page.getString(R.string.wf_attendance_count), page.statisticsItems.get(0).getName());
        assertEquals(before + 1, page.statisticsItems.get(0).getUserCount());
        assertEquals(0, page.statisticsItems.get(1).getUserCount());
    }

    /** Opens Attendance statistics and its Monthly tab, and waits for the month's counts. */
    static MonthlyStatisticsFragment openMonthly() throws InterruptedException {
        AttendanceStatisticsActivity statistics = Robolectric.buildActivity(AttendanceStatisticsActivity.class).setup().get();
        statistics.tabLayout.getTabAt(1).select();
        idleUntil(() -> monthly(statistics.getSupportFragmentManager()) != null
                && !monthly(statistics.getSupportFragmentManager()).statisticsItems.isEmpty());
        return monthly(statistics.getSupportFragmentManager());
    }

    static MonthlyStatisticsFragment monthly(FragmentManager fragments) {
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof MonthlyStatisticsFragment && f.getView() != null) return (MonthlyStatisticsFragment) f;
        }
        return null;
    }
}
