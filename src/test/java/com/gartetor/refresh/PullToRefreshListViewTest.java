/*
 * Simulates finger drags on a laid-out PullToRefreshListView. A short pull fires nothing, and a
 * long pull calls the refresh listener once and leaves the view refreshing until
 * onRefreshComplete. A pull in DISABLED mode is ignored. touch and pull build the down, move and
 * up events that a real gesture would deliver.
 */
package com.gartetor.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Sends one event at x 100 and the given y, then recycles it, since obtain takes events from a
     * shared pool.
     */
    static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void pull(View v, float to) {
        touch(v, MotionEvent.ACTION_DOWN, 10);
        // Moves start at 30 and step by 40 up to the target: a target of 60 gives one move at 30,
        // and 500 gives moves at 30, 70 and so on up to 470, followed by the up at 500.
        for (float y = 30; y <= to; y += 40) {
            touch(v, MotionEvent.ACTION_MOVE, y);
        }
        touch(v, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void pullingFarEnoughRefreshesUntilComplete() {
        PullToRefreshListView view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        // Without measure and layout the view has zero size, so it gets 480 by 800 before any
        // touch is sent.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        // A one-element array lets the anonymous listener count its calls.
        final int[] calls = new int[1];
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                calls[0]++;
            }
        });

        // A pull that ends at 60, only 50 px below the down at 10, does not trigger a refresh.
        pull(view, 60);
        assertEquals(0, calls[0]);
        assertFalse(view.isRefreshing());

        pull(view, 500);
        assertEquals(1, calls[0]);
        assertTrue(view.isRefreshing());
        view.onRefreshComplete();
        assertFalse(view.isRefreshing());

        view.setMode(PullToRefreshBase.Mode.DISABLED);
        pull(view, 500);
        assertEquals(1, calls[0]);
    }
}
