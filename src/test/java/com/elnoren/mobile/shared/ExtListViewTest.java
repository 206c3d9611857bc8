/*
 * Checks the pull-to-refresh gesture of the list widget by feeding synthetic touch events straight
 * into onTouchEvent. The list gets one row and is laid out at 500 by 800, so the touch handling
 * has a real size to work with. A 40 pixel pull is too short to refresh. A 400 pixel pull calls
 * onRefresh once and leaves the list refreshing, a second pull while it refreshes does not call it
 * again, and stopRefresh ends the state.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.widget.ExtListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtListViewTest {

    /**
     * Builds one event at x 10 and the given y and sends it directly to the list. The event is
     * recycled afterwards because obtained MotionEvents come from a shared pool.
     */
    private static void touch(ExtListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        e.setLocation(10, y);
        list.onTouchEvent(e);
        e.recycle();
    }

    /** Pulled down far enough the list refreshes, once, until the caller stops it; a short pull does not. */
    @Test
    public void pullingDownPastTheHeaderRefreshesOnce() {
        ExtListView list = new ExtListView(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        rows.add("a");
        list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, rows));
        list.measure(500, 800);
        list.layout(0, 0, 500, 800);
        // A one-element array lets the anonymous listener increment a count that the test can
        // read.
        final int[] refreshes = {0};
        list.setListViewListener(new ExtListView.ListViewListener() {
            @Override public void bindRefreshTime(TextView tvTime) { tvTime.setText("now"); }
            @Override public void onRefresh() { refreshes[0]++; }
            @Override public void onLoadMore() { }
        });

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 40);
        touch(list, MotionEvent.ACTION_UP, 40);
        // A pull of 40 pixels from the top is short of the distance that triggers a refresh.
        assertEquals(0, refreshes[0]);
        assertFalse(list.isRefreshing());

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes[0]);
        assertTrue(list.isRefreshing());

        // A second long pull while the list is still refreshing must not call onRefresh again, so
        // the count stays at one.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes[0]);

        list.stopRefresh();
        assertFalse(list.isRefreshing());
    }
}
