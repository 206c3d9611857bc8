/*
 * Submits on-duty punches for two signed-in accounts, the second one twice, then opens the monthly
 * statistics and scrolls to the counts. Tapping Attendance there opens the month's people list.
 * The test polls that list until the second account appears and reads each person's days punched
 * through days. Clicking a person's "Attendance: 1" must start their punch records. punch waits
 * for the API's success reply, and shown steps the clock until a text is laid out.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.office.UserPunchRecordActivity;
import com.elnoren.mobile.office.attendance.statistics.MonthlyStatisticsFragment;
import com.elnoren.mobile.office.attendance.statistics.SpecificMonthlyUserCountActivity;
import com.elnoren.mobile.office.bean.PunchRecord;
import com.elnoren.mobile.office.bean.UserCountBean;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import app.attendance.AttendanceApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Monthly tab's Attendance opens the month's people who punched (SpecificMonthlyUserCountActivity), each with the
 * days punched; a person's count opens their punch records.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyAttendancePeopleTest {

    @Test
    public void attendanceListsTheMonthsPeopleWhoPunched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        punch(signIn(manager, "notify-ursula"));
        punch(signIn(manager, "notify-viktor"));
        // The puid of the account signed in last, so it punches a second time on the same day.
        punch(manager.getAccount().getPuid());
        MonthlyStatisticsFragment monthly = MonthlyStatisticsJobTest.openMonthly();
        // The month's histogram fills the small test window: the user scrolls to the counts.
        monthly.recyclerView.scrollToPosition(1);
        View attendance = shown(monthly.getView(), "Attendance");
        while (!attendance.hasOnClickListeners()) attendance = (View) attendance.getParent();
        attendance.performClick();
        Intent opened = shadowOf(monthly.getActivity()).getNextStartedActivity();
        SpecificMonthlyUserCountActivity people = Robolectric.buildActivity(SpecificMonthlyUserCountActivity.class, opened).setup().get();
        // The second account's row is polled for, not just any row, so both accounts' counts are
        // loaded before being checked.
        idleUntil(() -> people.userList.stream().anyMatch(u -> "notify-viktor".equals(u.getUname())));
        assertEquals(1, days(people, "notify-ursula"));
        // Two punches on one day are one day punched.
        assertEquals(1, days(people, "notify-viktor"));

        // The parent of the name view is that person's row, so the "Attendance: 1" found inside it
        // belongs to the same person.
        View row = (View) shown(people.recyclerView, "notify-viktor").getParent();
        NoticeTrashJobTest.withText(row, "Attendance: 1").performClick();
        assertEquals(UserPunchRecordActivity.class.getName(), shadowOf(people).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Submits an on-duty punch (duty 1, dept "0") for the puid and waits for a successful reply.
     */
    static void punch(String puid) throws InterruptedException {
        PunchRecord record = new PunchRecord();
        record.setDeptId("0");
        record.setUid(puid);
        record.setDuty(1);
        boolean[] sent = new boolean[1];
        // The |= keeps sent true once any success arrives, even if a later result is null or
        // failed.
        AttendanceApi.getInstance().submitPunchRecord(record).observeForever(r -> sent[0] |= r != null && r.isSuccess());
        idleUntil(() -> sent[0]);
    }

    /** The view showing the text, once the list has laid it out (its frames run as the clock moves). */
    static View shown(View root, String text) {
        // At most 100 steps of 50 ms, five seconds of looper time; after that it returns whatever
        // withText finds, which may be null.
        for (int i = 0; i < 100 && NoticeTrashJobTest.withText(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return NoticeTrashJobTest.withText(root, text);
    }

    static int days(SpecificMonthlyUserCountActivity people, String name) {
        // Takes the first matching user's number, or -1 if the name is absent, so a missing person
        // fails the equality check rather than throwing.
        return people.userList.stream().filter(u -> name.equals(u.getUname())).mapToInt(UserCountBean::getNumber).findFirst().orElse(-1);
    }
}
