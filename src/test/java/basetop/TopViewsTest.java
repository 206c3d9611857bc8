/*
 * Exercises three view-level pieces under Robolectric: the gesture detector from
 * GestureDetectorFactory, DocumentAdapter's list rows, and GridOptionsPopup. Each test records
 * callbacks into a list and compares it with the expected sequence. Touch events are synthetic
 * MotionEvents whose times step in 10 ms from one uptime base.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapters.DocumentAdapter;
import ui.bottomoptions.GridOptionsPopup;
import media.info.DocumentItem;
import view.gesture.GestureDetectorFactory;
import view.gesture.TouchGestureDetector;
import view.gesture.TouchGestureListener;

@RunWith(RobolectricTestRunner.class)
public class TopViewsTest {

    @Test
    public void shortTouchIsATapAndALongMoveIsAPan() {
        // The activity only supplies a context to the factory.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        TouchGestureDetector detector = GestureDetectorFactory.create(activity, new TouchGestureListener() {
            @Override
            public void onZoom(float newScale, float focusX, float focusY) {
                calls.add("zoom");
            }

            @Override
            public void onTap(float x, float y) {
                calls.add("tap " + (int) x + "," + (int) y);
            }

            @Override
            public void onPan(float x, float y, float offsetX, float offsetY) {
                calls.add("pan " + (int) offsetX + "," + (int) offsetY);
            }
        });
        // Every event shares down time t; later gestures move only the event time forward, so both
        // gestures run on the same detector.
        long t = SystemClock.uptimeMillis();
        detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 11, 10, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 11, 10, 0));
        // A one-pixel move stays a tap, reported at the up position (11,10), with no pan.
        assertEquals(Arrays.asList("tap 11,10"), calls);

        calls.clear();
        detector.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A move of 100,50 from the down point counts as a pan. Offsets are deltas from the
        // previous point: 100,50, then 10,0 for the step to 120. No tap follows the up.
        detector.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 110, 60, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        detector.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 120, 60, 0));
        assertEquals(Arrays.asList("pan 100,50", "pan 10,0"), calls);
    }

    @Test
    public void documentRowShowsNameAndSizeAndReportsItsItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 1536 argument appears in the size text as 1.5, that is 1536/1024.
        DocumentItem pdf = new DocumentItem(1, "notes.pdf", "", "/sdcard/notes.pdf", 1536, 5L, 4);
        DocumentItem doc = new DocumentItem(2, "plan.doc", "", "/sdcard/plan.doc", 10, 6L, 1);
        DocumentAdapter adapter = new DocumentAdapter(activity, Arrays.asList(pdf, doc));
        List<DocumentItem> clicked = new ArrayList<>();
        adapter.setListener(clicked::add);
        FrameLayout parent = new FrameLayout(activity);

        // Passing null as the old view makes the adapter inflate a new row.
        View row = adapter.getView(0, null, parent);
        assertEquals("notes.pdf", ((TextView) row.findViewById(R.id.doc_name_textView)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.doc_size_textView)).getText().toString().startsWith("1.5"));
        // the recycled row now shows and reports the second item
        View recycled = adapter.getView(1, row, parent);
        assertSame(row, recycled);
        recycled.findViewById(R.id.start_play_textView).performClick();
        assertEquals(Arrays.asList(doc), clicked);
    }

    @Test
    public void gridPopupReportsTheTappedOptionAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridOptionsPopup popup = new GridOptionsPopup();
        List<String> picked = new ArrayList<>();
        popup.setCancelListener(new GridOptionsPopup.CancelableOptionsListener() {
            @Override
            public void onOptionSelected(String option) {
                picked.add(option);
            }

            @Override
            public void onCancel() {
                picked.add("cancel");
            }
        });
        popup.show(activity, Arrays.asList("Copy", "Move", "Delete"), "Edit", true);
        popup.showAtBottom(activity.getWindow().getDecorView());
        assertTrue(popup.isShowing());

        // popupWindow is private, so reflection reaches it. Renaming that field breaks this test.
        java.lang.reflect.Field field = GridOptionsPopup.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        View content = ((PopupWindow) field.get(popup)).getContentView();
        RecyclerView options = content.findViewById(R.id.rv_options);
        // The list is measured and laid out by hand so the RecyclerView creates its row views. A
        // 1000 px height at most leaves room for all three options.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1000, 1000);
        assertEquals(3, options.getChildCount());
        assertEquals("Move", ((TextView) options.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // Tapping the second row must report "Move" and no cancel, and must dismiss the popup.
        options.getChildAt(1).performClick();

        assertEquals(Arrays.asList("Move"), picked);
        assertFalse(popup.isShowing());
    }
}
