/*
 * Builds the discussion reply-settings screen and checks three of its behaviours: its time picker
 * opens on today and refuses a time already past, switching the viewing time off returns a
 * deadline of 0, and an oversized word limit still saves with RESULT_OK. The picked helper reads a
 * wheel's selected label as a number.
 */
package cross4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.CourseDiscussTopicReplySettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The reply settings of a course discussion: the time from which replies may be viewed is picked on a time picker. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerViewTest {

    private static int picked(CourseDiscussTopicReplySettingActivity screen, int wheelId) {
        WheelView wheel = (WheelView) screen.timePickerView.findViewById(wheelId);
        // Keeps only the digits of the selected label, so a label such as "15th" reads as 15.
        return Integer.parseInt(String.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem())).replaceAll("\\D", ""));
    }

    @Test
    public void theViewingTimeOpensOnTodayAndATimeAlreadyPastIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // The lifecycle manager is initialised with the application before each screen is built.
        AppLifecycleManager.initInstance(app);
        CourseDiscussTopicReplySettingActivity screen = Robolectric.buildActivity(CourseDiscussTopicReplySettingActivity.class,
                new Intent(app, CourseDiscussTopicReplySettingActivity.class)).setup().get();
        TextView shown = screen.findViewById(R.id.tv_text_browseMode_time);
        CharSequence before = shown.getText();

        screen.findViewById(R.id.rlCheckTopic_browseModeTime).performClick();
        assertTrue(screen.timePickerView.isShowing());
        // the picker is asked for 1970 but may not go before now: it opens on today
        Calendar today = Calendar.getInstance();
        // Only the year and day are compared, because today's hour and minute may move while the
        // test runs.
        assertEquals(today.get(Calendar.YEAR), picked(screen, com.gartetor.R.id.year));
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picked(screen, com.gartetor.R.id.day));

        // today at this minute is already past once picked
        screen.timePickerView.findViewById(com.gartetor.R.id.btnSubmit).performClick();
        // Submit closes the picker even when the time it holds is refused.
        assertFalse(screen.timePickerView.isShowing());
        assertTrue(ShadowToast.showedCustomToast("Choose a start time first", R.id.cx_widget_toast_text_view));
        // The shown time stays unchanged after the refusal.
        assertEquals(before, shown.getText());
    }

    @Test
    public void aViewingTimeSwitchedOffSendsNoDeadline() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        // Adds one day, 86,400,000 ms, to the current time; the L suffix keeps the product a long
        // before it is added.
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        CourseDiscussTopicReplySettingActivity screen = Robolectric.buildActivity(CourseDiscussTopicReplySettingActivity.class,
                new Intent(app, CourseDiscussTopicReplySettingActivity.class).putExtra("deadline", tomorrow)).setup().get();

        // Clicking the checkbox switches the viewing time off, even though a deadline was passed
        // in.
        screen.findViewById(R.id.cbCheckTopic).performClick();
        screen.findViewById(R.id.btnRight).performClick();
        assertTrue(screen.isFinishing());
        // The -1 default would show a missing extra, so 0 confirms the extra was sent and cleared.
        assertEquals(0L, shadowOf(screen).getResultIntent().getLongExtra("deadline", -1L));
    }

    @Test
    public void aWordLimitTooLargeForANumberStillSaves() {
        Application app = RuntimeEnvironment.getApplication();
        AppLifecycleManager.initInstance(app);
        CourseDiscussTopicReplySettingActivity screen = Robolectric.buildActivity(CourseDiscussTopicReplySettingActivity.class,
                new Intent(app, CourseDiscussTopicReplySettingActivity.class)).setup().get();

        ((TextView) screen.findViewById(R.id.et_num)).setText("99999999999");
        screen.findViewById(R.id.btnRight).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
