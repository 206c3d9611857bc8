/*
 * Puts a plain clickable view, 600 by 600, inside a SmartTouchLayout 1200 pixels tall and sends it
 * synthetic drags. A vertical drag moves the picture by the finger's full travel. Once the finger
 * lifts, the activity either finishes or stays open depending on how far the drag went. A mostly
 * sideways drag leaves the picture where it was.
 */
package group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.mobile.group.ui.SmartTouchLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image viewer's frame: a long drag down closes the screen, a short one gives the picture back. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerFrameTest {

    /**
     * Remade by open() for each test, so no state carries over between tests.
     */
    private Activity activity;
    private SmartTouchLayout frame;
    private View picture;

    private void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new SmartTouchLayout(activity);
        picture = new View(activity);
        // like the viewer's image, the picture takes the touches that the frame does not take over
        picture.setClickable(true);
        frame.addView(picture, new FrameLayout.LayoutParams(600, 600));
        activity.setContentView(frame, new FrameLayout.LayoutParams(600, 1200));
        // The frame is measured and laid out by hand at 600 by 1200 so its height is known before
        // any touch arrives.
        frame.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 600, 1200);
        frame.setMoveExitEnable(true);
    }

    /**
     * Touch goes down at y=100, moves to 160 and then to toY; the picture must have moved by toY -
     * 100 before the finger lifts.
     */
    private void drag(float toY) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 160, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, toY, 0));
        assertEquals(toY - 100, picture.getTranslationY(), 0.01f);
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, toY, 0));
    }

    @Test
    public void dragPastASixthClosesTheViewer() {
        open();
        // Travel is 400 - 100 = 300 pixels, more than a sixth of the 1200-pixel frame (200), so
        // the activity finishes.
        drag(400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortDragKeepsTheViewerOpen() {
        open();
        // Travel is 250 - 100 = 150 pixels, under the 200 that a sixth of 1200 gives, so the
        // activity stays open.
        drag(250);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sidewaysDragIsLeftToThePager() {
        open();
        long t = SystemClock.uptimeMillis();
        // The finger moves 300 pixels across but only 60 down, so the frame must not take the drag
        // over.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 160, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400, 160, 0));
        assertEquals(0f, picture.getTranslationY(), 0.01f);
        assertFalse(activity.isFinishing());
    }
}
