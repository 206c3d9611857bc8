/*
 * Tests NoticeSettingsActivity on its own, with no server. It starts with an intent carrying a
 * reply mode, comments allowed, read hidden and a timed send. Two boxes are toggled, and OK must
 * return RESULT_OK with sendTime cleared to 0, showRead set to 1 and the other two values
 * unchanged.
 */
package notifyoffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.NoticeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The notice editor's settings screen: dropping the timed send gives the notice back to be sent at once. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingsTest {

    @Test
    public void untickedTimedSendComesBackAsSendNow() {
        Intent intent = new Intent();
        intent.putExtra("replyMode", "1");
        intent.putExtra("allowComments", 1);
        intent.putExtra("showRead", 0);
        // A nonzero sendTime in the intent makes the timed-send box start ticked, as the assert
        // below checks.
        intent.putExtra("sendTime", 1900000000000L);
        ActivityController<NoticeSettingsActivity> controller =
                Robolectric.buildActivity(NoticeSettingsActivity.class, intent).setup();
        NoticeSettingsActivity activity = controller.get();
        CheckBox sendTime = activity.findViewById(R.id.cb_notice_send_time);
        assertEquals(true, sendTime.isChecked());
        sendTime.performClick();
        ((CheckBox) activity.findViewById(R.id.cb_notice_show_read)).performClick();
        activity.findViewById(R.id.btn_notice_settings_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The default of -1 tells a missing extra apart from the cleared 0.
        assertEquals(0L, result.getLongExtra("sendTime", -1L));
        assertEquals("1", result.getStringExtra("replyMode"));
        assertEquals(1, result.getIntExtra("allowComments", -1));
        assertEquals(1, result.getIntExtra("showRead", -1));
    }
}
