/*
 * Opens BottomOptionsWindow with three choices and a title in a Robolectric activity, and lays its
 * RecyclerView out by hand so the rows exist. Tapping the second row reports its text once through
 * SelectionListener, closes the sheet and marks position 1 as selected.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imageedit.options.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The bottom sheet of choices: a titled list whose tapped row is reported, and cancel. */
@RunWith(RobolectricTestRunner.class)
public class OptionsSheetTest {

    @Test
    public void tappedChoiceIsReportedAndTheSheetCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomOptionsWindow sheet = new BottomOptionsWindow();
        final List<String> events = new ArrayList<>();
        sheet.setSelectionListener(new BottomOptionsWindow.SelectionListener() {
            @Override
            public void onItemSelected(String category) {
                events.add(category);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        sheet.showList(activity, Arrays.asList("Rotate", "Crop", "Mosaic"), "Edit picture", true);
        sheet.showAtBottom(activity.getWindow().getDecorView());
        assertEquals("Edit picture", sheet.titleView.getText().toString());
        assertEquals(View.VISIBLE, sheet.titleLayout.getVisibility());

        RecyclerView list = sheet.optionsList;
        // Measuring and laying out the list at 1080 wide and at most 1920 tall, then idling the
        // main looper, binds its rows so getChildAt can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        View second = list.getChildAt(1);
        assertEquals("Crop", ((TextView) second.findViewById(com.elnoren.imageeditlibrary.R.id.tv_title)).getText().toString());
        // Only onItemSelected runs for the tap, so events gets no cancel entry.
        second.performClick();
        assertEquals(Arrays.asList("Crop"), events);
        assertFalse(sheet.isShowing());
        // selectedPositions maps a position to true; index 1 is the tapped Crop row.
        assertEquals(true, sheet.selectedPositions.get(1));
    }
}
