/*
 * Follows one reminder from the editor through its alarm to the due dialog. The box opens the
 * editor, and the saved reminder's alarm is read from ShadowAlarmManager and fired. The started
 * due screen shows the reminder's text, and Done finishes it, after which the box lists it only
 * under its past tab.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.ExitDialogActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A reminder saved in the box with its remind switch on sets an alarm; falling due, it shows its text, and Done moves it to the past ones. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDueTest {

    @Test
    public void aSavedReminderIsShownWhenItFallsDueAndDoneEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup();
        box.get().findViewById(R.id.iv_menu).performClick();
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class,
                shadowOf(box.get()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.et_remind_content)).setText("Buy milk");
        editor.findViewById(R.id.time_switch).performClick(); // remind me at its time (one minute ahead)
        editor.findViewById(R.id.actionbar_tv_right).performClick();
        box.pause().resume();
        assertEquals(1, box.get().reminders.size());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The next scheduled alarm must trigger at the saved reminder's happen time, which shows
        // it is the alarm the editor set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals((long) box.get().reminders.get(0).getHappenTime(), alarm.getTriggerAtMs());

        // the host has no sound device: the ring plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Firing the alarm and idling the main looper runs the broadcast handling. The activity it
        // starts is taken from the application's shadow rather than from an activity.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ExitDialogActivity.class.getName(), shown.getComponent().getClassName());
        // The due screen is built from that intent, and its content is a dialog, found as the
        // latest dialog shown.
        ActivityController<ExitDialogActivity> due = Robolectric.buildActivity(ExitDialogActivity.class, shown).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Buy milk", ((TextView) dialog.findViewById(R.id.dialog_remind_content)).getText().toString());

        dialog.findViewById(R.id.flag_done_tv).performClick();
        // Done both closes the due screen and ends the reminder: after a reload the upcoming list
        // is empty and the past tab holds the reminder.
        assertTrue(due.get().isFinishing());
        box.pause().resume();
        assertEquals(0, box.get().reminders.size());
        box.get().findViewById(R.id.rb_past).performClick();
        assertEquals("Buy milk", box.get().reminders.get(0).getRemindContent());
    }
}
