/*
 * Drives three small UI pieces inside a Robolectric activity: ForwardExportPopup, ImageMenuWindow
 * and ReminderTimeUtil.describeRepeat. Each popup test builds or shows the window, clicks its real
 * views, and checks what reached the listener and whether the window closed. The reminder test
 * maps repeat intervals in milliseconds to their display labels.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.forward.export.ForwardExportPopup;
import app.imageedit.options.ImageMenuWindow;
import app.reminder.ReminderConstants;
import app.reminder.ReminderTimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small choice windows of base-app: export format and image menu; repeat labels of reminders. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppPopupsTest {

    @Test
    public void exportPopupTellsWhichFormatWasPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ForwardExportPopup popup = new ForwardExportPopup(activity);
        final List<String> picked = new ArrayList<>();
        popup.setListener(new ForwardExportPopup.ExportActionListener() {
            @Override
            public void onWordExport() {
                picked.add("word");
            }

            @Override
            public void onPdfExport() {
                picked.add("pdf");
            }
        });
        // The popup has to be showing before the click, so that the test can see the tap dismiss
        // it.
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        // Picking PDF both reports to the listener and closes the popup.
        popup.pdfButton.performClick();
        assertFalse(popup.isShowing());
        // Cancel must not reach the listener, so the list ends up holding only the single pdf
        // pick.
        popup.cancelButton.performClick();
        assertEquals(Arrays.asList("pdf"), picked);
    }

    @Test
    public void imageMenuListsItsCaptionsAndReportsTheTappedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One row is expected for each caption, in list order, inside the llContaner layout.
        ImageMenuWindow menu = new ImageMenuWindow(activity, new ArrayList<>(Arrays.asList("Save", "Share")));
        final List<String> tapped = new ArrayList<>();
        menu.setListener(tapped::add);
        ViewGroup list = menu.getContentView().findViewById(com.elnoren.mobile.R.id.llContaner);
        assertEquals(2, list.getChildCount());
        // Index 1 is the second caption, so its button text must read Share.
        TextView second = list.getChildAt(1).findViewById(com.elnoren.mobile.R.id.button);
        assertEquals("Share", second.getText().toString());
        second.performClick();
        // Cancel closes the menu without reporting any caption.
        View cancel = menu.getContentView().findViewById(com.elnoren.mobile.R.id.btnCancel);
        cancel.performClick();
        assertEquals(Arrays.asList("Share"), tapped);
        assertTrue(!menu.isShowing());
    }

    @Test
    public void repeatIntervalsGetTheirLabels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Intervals are whole multiples of ONE_DAY_MILLIS: 7, 30 and 365 days each have a label,
        // and 0 means no repeat.
        long day = ReminderConstants.ONE_DAY_MILLIS;
        assertEquals("Never", ReminderTimeUtil.describeRepeat(activity, 0L));
        assertEquals("Every week", ReminderTimeUtil.describeRepeat(activity, day * 7));
        assertEquals("Every month", ReminderTimeUtil.describeRepeat(activity, day * 30));
        assertEquals("Every year", ReminderTimeUtil.describeRepeat(activity, day * 365));
        // Three days matches no known interval, so the label is empty rather than some fallback
        // text.
        assertEquals("", ReminderTimeUtil.describeRepeat(activity, day * 3));
    }
}
