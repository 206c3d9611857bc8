/*
 * Drives the reminder screens through Robolectric: opening the editor from the box, picking a
 * repeat in a second activity and returning its result by hand, searching, opening the date-time
 * dialog, swiping a list row, and deleting an attached note. Reminders are either added through
 * the screens or written straight through ReminderScheduler. They are then read back from the
 * box's reminders list, the search's list, the adapter or RemindDao.
 */
package libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.reminder.ReminderConstants;
import app.reminder.RemindDao;
import app.reminder.ReminderScheduler;
import app.reminder.list.ReminderListAdapter2;

import com.elnoren.mobile.attachment.bean.RemindBean;

import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.reminder.activity.ReminderSearchActivity;
import com.elnoren.reminder.activity.RepeatChooseActivity;
import com.elnoren.reminder.dialog.DateTimeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The remind box: a reminder added with a text and a repeat is listed among the upcoming ones; the reminder's time picker
 * turns between its date and time pages by its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderBoxTest {

    @Test
    public void aReminderAddedWithARepeatIsInTheBox() {
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup();
        box.get().findViewById(R.id.iv_menu).performClick();
        // The menu button starts the editor, and the editor is built from that same started intent
        // so it gets the same extras.
        Intent add = shadowOf(box.get()).getNextStartedActivity();
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.et_remind_content)).setText("Buy milk");

        editor.findViewById(R.id.repeat_time).performClick();
        // The repeat row starts the chooser for a result. The request intent and the chooser's
        // result code and data are later passed back with receiveResult, because Robolectric does
        // not deliver results between activities by itself.
        ShadowActivity.IntentForResult repeat = shadowOf(editor).getNextStartedActivityForResult();
        RepeatChooseActivity chooser = Robolectric.buildActivity(RepeatChooseActivity.class, repeat.intent).setup().get();
        ListView options = chooser.findViewById(R.id.repeat_lv);
        // Position 1 is the second repeat option, and the remind-time assertion below expects it
        // to store one day in milliseconds.
        shadowOf(options).performItemClick(1);
        // The chooser is left with back, and its result code and intent are read from its shadow
        // right after.
        chooser.onBackPressed();
        shadowOf(editor).receiveResult(repeat.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        editor.findViewById(R.id.actionbar_tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The box is paused and resumed so it reads the reminders again before the counts are
        // checked.
        box.pause().resume();
        assertEquals(1, box.get().reminders.size());
        assertEquals("Buy milk", box.get().reminders.get(0).getRemindContent());
        assertEquals((long) ReminderConstants.ONE_DAY_MILLIS, (long) box.get().reminders.get(0).getRemindTime());
        assertEquals(1, box.get().listView.getAdapter().getCount());
    }

    @Test
    public void theSearchListsTheRemindersWhoseTextHasTheWord() {
        ReminderScheduler scheduler = new ReminderScheduler(RuntimeEnvironment.getApplication());
        // Both reminders fall due an hour ahead (3600_000 ms) and only their texts differ, so the
        // search for milk must pick exactly one.
        long later = System.currentTimeMillis() + 3600_000L;
        scheduler.addReminder(new RemindBean(0, System.currentTimeMillis(), later, 0L, "Buy milk", 0));
        scheduler.addReminder(new RemindBean(0, System.currentTimeMillis(), later, 0L, "Call Ann", 0));
        ReminderSearchActivity search = Robolectric.buildActivity(ReminderSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.search_content_et);
        keyword.setText("milk");
        // Masking the IME options with IME_MASK_ACTION keeps only the action code, so
        // onEditorAction receives the same action id the key would send.
        keyword.onEditorAction(keyword.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        assertEquals(1, search.reminders.size());
        assertEquals("Buy milk", search.reminders.get(0).getRemindContent());
    }

    @Test
    public void theTimePickersTabsTurnBetweenTheDateAndTheTime() {
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup();
        box.get().findViewById(R.id.iv_menu).performClick();
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, shadowOf(box.get()).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.tv_time_happen).performClick();
        // Tapping the happen-time row shows the picker as the latest dialog. Its time button moves
        // the pager to page 1 and its date button back to page 0.
        DateTimeDialog picker = (DateTimeDialog) ShadowDialog.getLatestDialog();
        picker.timeButton.performClick();
        assertEquals(1, picker.contentViewPager.getCurrentItem());
        picker.dateButton.performClick();
        assertEquals(0, picker.contentViewPager.getCurrentItem());
    }

    @Test
    public void aRowSwipedLeftShowsItsActions() {
        ReminderScheduler scheduler = new ReminderScheduler(RuntimeEnvironment.getApplication());
        long later = System.currentTimeMillis() + 3600_000L;
        scheduler.addReminder(new RemindBean(0, System.currentTimeMillis(), later, 0L, "Buy milk", 0));
        ActivityController<RemindBoxActivity> box = Robolectric.buildActivity(RemindBoxActivity.class).setup().visible();
        ListView list = box.get().listView;
        // The list is measured and laid out at 480 by 800 by hand, so that row 0 exists as a child
        // with a real top and height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // One gesture on the row's vertical middle: down at x 400, moves to 300 and 200, up at
        // 100. The finger travels 300 px to the left over 60 ms, and every event shares the same
        // down time.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, 100, y, 0));
        assertEquals(0, ((ReminderListAdapter2) list.getAdapter()).openPosition); // the row's Done and Delete show
    }

    @Test
    public void aNoteDeletedFromAnEditedReminderIsGoneOnceSaved() {
        ReminderScheduler scheduler = new ReminderScheduler(RuntimeEnvironment.getApplication());
        long later = System.currentTimeMillis() + 3600_000L;
        RemindBean reminder = new RemindBean(0, System.currentTimeMillis(), later, 0L, "Read the week plan", 0);
        // The note is attached as a JSON string with attachment type 2 before the reminder is
        // added, so the editor opens with the note showing.
        reminder.setNoteJsonString("{\"attachmentType\":2,\"att_note\":{\"title\":\"Week plan\",\"contentTxt\":\"Monday: maths\",\"creatorName\":\"Ann\"}}");
        int id = scheduler.addReminder(reminder).getId();
        // The editor opens in edit mode with the stored reminder, read back by its id, under the
        // remind extra and with fromFlag 3.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddRemindActivity.class)
                .putExtra("remind", new RemindDao(RuntimeEnvironment.getApplication()).getById(id)).putExtra("fromFlag", 3);
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, edit).setup().get();
        editor.findViewById(R.id.att_delete_iv).performClick(); // the note's delete button
        editor.findViewById(R.id.actionbar_tv_right).performClick();
        // After saving, the stored note JSON is the empty string, not null.
        assertEquals("", new RemindDao(RuntimeEnvironment.getApplication()).getById(id).getNoteJsonString());
    }
}
