/*
 * One test opens the reminder list of a signed-in user and waits for its empty text. It opens the
 * add page from the list's right button and presses the add page's right button. Once that page
 * finishes, a freshly built list must hold one reminder.
 */
package notifyoffice;

import static notifyoffice.NoticeListJobTest.idleUntil;
import static notifyoffice.NoticeListJobTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WiFiOperationReminderActivity;
import com.elnoren.mobile.office.WiFiRemindActivity;
import com.elnoren.mobile.study.account.StudyCertificationDelegate;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Punch reminder: none at first; Add's Done keeps a reminder for every working day, listed on coming back. */
@RunWith(RobolectricTestRunner.class)
public class PunchReminderJobTest {

    @Test
    public void aWorkingDayReminderIsAddedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        AccountManager.instance = null;
        AccountManager manager = AccountManager.createInstanceWith(app, new StudyCertificationDelegate(app), null);
        signIn(manager, "notify-remy");
        WiFiRemindActivity reminders = Robolectric.buildActivity(WiFiRemindActivity.class).setup().get();
        TextView empty = reminders.findViewById(R.id.emptyTv);
        // startsWith allows more text after the empty message, and waiting on it means the first
        // load has ended.
        idleUntil(() -> empty.getText().toString().startsWith("No reminders yet"));
        assertEquals(0, reminders.adapter.getItemCount());
        reminders.findViewById(R.id.btnRight).performClick();
        Intent opened = shadowOf(reminders).getNextStartedActivity();
        WiFiOperationReminderActivity add = Robolectric.buildActivity(WiFiOperationReminderActivity.class, opened).setup().get();
        add.findViewById(R.id.btnRight).performClick();
        // The add page finishes only after saving, so the second list is not built until the save
        // completes.
        idleUntil(add::isFinishing);
        assertTrue(add.isFinishing());

        // A new list activity instead of resuming the first, so its contents are loaded again.
        // Exactly one entry is expected, so a doubled save fails.
        WiFiRemindActivity again = Robolectric.buildActivity(WiFiRemindActivity.class).setup().get();
        idleUntil(() -> again.adapter.getItemCount() == 1);
        assertEquals(1, again.adapter.getItemCount());
    }
}
