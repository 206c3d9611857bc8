/*
 * Builds a guide helper for one page with two coach marks, "search" then "filter", and an overlay
 * that ends the current mark on touch. Starting the helper and then adding a runnable for each
 * name shows the first mark at once. Each touch on the overlay runs the next mark, and the last
 * touch calls the finish listener and leaves nothing pending.
 */
package com.elnoren.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elnoren.android.guide.GuideOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.guide.GuideHelper;
import app.guide.GuideRunnable;

/** Coach marks show one after another; a touch on the overlay moves on, and a seen mark stays seen. */
@RunWith(RobolectricTestRunner.class)
public class GuideOverlayTest {

    private static MotionEvent touch() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void aTouchEndsEachGuideInTurnAndTheyAreNotShownAgain() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> shown = new ArrayList<>();
        // The one-element array lets the finish lambda set a flag, because a lambda cannot assign
        // to a local variable.
        boolean[] finished = {false};
        GuideHelper helper = new GuideHelper.Builder(context)
                .setPage("course-list")
                .addGuide("search")
                .addGuide("filter")
                .setFinishListener(() -> finished[0] = true)
                .build();
        GuideOverlayView overlay = new GuideOverlayView(context);
        overlay.setGuideHelper(helper);
        // With touch-end on, a touch on the overlay closes the current mark and lets the helper
        // move on.
        overlay.setTouchEndGuide(true);

        // The helper is started before the runnables are added. The assertion below shows that
        // only the first added runnable runs right away, and the second waits.
        helper.start();
        for (String name : new String[]{"search", "filter"}) {
            helper.addGuide(new GuideRunnable(name) {
                @Override
                public void run() {
                    // The test relies on guide holding the name passed to the constructor, since
                    // the assertions compare shown against the names.
                    shown.add(guide);
                }
            }, null);
        }
        assertEquals(List.of("search"), shown);

        // onTouchEvent returns true, so the overlay consumes the touch while it moves the guide
        // along.
        assertTrue(overlay.onTouchEvent(touch()));
        assertEquals(List.of("search", "filter"), shown);
        assertTrue(helper.isGuideShown("search"));
        assertFalse(finished[0]);

        // The second touch ends "filter", the last mark, which fires the finish listener.
        overlay.onTouchEvent(touch());
        assertTrue(finished[0]);
        // Once both marks are done, no guide is left pending.
        assertNull(helper.nextPendingGuide());
    }
}
