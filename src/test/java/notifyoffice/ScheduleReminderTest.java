/*
 * One test adds a to-do from the schedule list's input dialog and opens its detail. It sets a due
 * time with a reminder and saves. It then fires the alarm the save scheduled and checks the alert
 * activity's dialog for the to-do's title. Each next activity is built from the Intent its
 * predecessor recorded. find is a depth-first search for the first TextView whose whole text
 * matches.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleDetailActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleFragment;
import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleRemindAlertActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Me, Schedule: a to-do's title opens its detail (ScheduleDetailActivity), where a time with a reminder is set as the
 * calendar dialog's OK hands it over (the dialog's day view stops on a colour the code hides) and OK saves it; the
 * alarm it sets, falling due, shows the reminder (ScheduleRemindAlertActivity) with the to-do's title.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleReminderTest {

    @Test
    public void aReminderSetInTheDetailShowsWhenItFallsDue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-mira");
        ScheduleListActivity list = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        ScheduleFragment fragment = list.fragment;
        fragment.rightButton.performClick();
        fragment.inputDialog.titleEdit.setText("Buy ink");
        fragment.inputDialog.findViewById(R.id.bt_schedule_ok).performClick();
        // The list fills asynchronously after the dialog's OK, so the test waits for the single
        // entry.
        idleUntil(() -> fragment.scheduleList.size() == 1);
        find(fragment.recyclerView, "Buy ink").performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, opened).setup().get();
        // The detail loads its fields after setup, so the test waits for the title to appear.
        idleUntil(() -> "Buy ink".contentEquals(((TextView) detail.findViewById(R.id.schedule_detail_title)).getText()));
        assertEquals("Buy ink", ((TextView) detail.findViewById(R.id.schedule_detail_title)).getText().toString());

        // Due one hour (3,600,000 ms) from now, reminder ten minutes (600,000 ms) earlier. With
        // now at 0, due is 3,600,000 and remind is 3,000,000.
        long due = System.currentTimeMillis() + 3_600_000L, remind = due - 600_000L;
        detail.onTimeChanged(due, true, remind);
        detail.findViewById(R.id.btnRight).performClick();
        idleUntil(detail::isFinishing);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Reads the next scheduled alarm without removing it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is set for the reminder time, not the due time.
        assertEquals(remind, alarm.getTriggerAtMs());

        // the device plays the ring (the host has no sound device: any sound plays for a second)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sending the alarm's PendingIntent does what the alarm manager would do when it falls
        // due.
        alarm.operation.send();
        // peek leaves the Intent in place for getNextStartedActivity on the next line.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleRemindAlertActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(ScheduleRemindAlertActivity.class, alert).setup();
        // The alert shows its content in a dialog, so the title is looked up in the latest
        // dialog's window.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Buy ink"));
    }

    /**
     * The same search as NoticeUnitContactsTest.withText, but it returns the match typed as a
     * TextView.
     */
    static TextView find(android.view.View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
