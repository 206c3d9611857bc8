/*
 * Covers two paging widgets. ListFooter asks for the next page once per load, and its end state
 * blocks requests until showNormalState. PullToRefreshAndLoadExpandableListView runs refresh on
 * demand, and it asks for a page when scrolling stops at the list end while more data is flagged.
 */
package com.gartetor.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity as the
     * widgets' Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void footerAsksForTheNextPageOnceUntilReset() {
        ListFooter footer = new ListFooter(activity);
        int[] asked = {0};
        footer.setOnLoadMoreListener(() -> asked[0]++);
        footer.setLoadEnable(true);
        // The second loadMore arrives while loading and is ignored, so the listener runs once and
        // the hint reads Loading….
        footer.loadMore();
        footer.loadMore();
        assertEquals(1, asked[0]);
        assertEquals("Loading…", ((TextView) footer.findViewById(com.gartetor.R.id.tv_hint)).getText().toString());
        // The end state blocks loading, and only showNormalState allows the next request.
        footer.showEndState();
        footer.loadMore();
        assertEquals(1, asked[0]);
        footer.showNormalState();
        footer.loadMore();
        assertEquals(2, asked[0]);
    }

    @Test
    public void pullListRefreshesAndPagesAtTheEnd() {
        PullToRefreshAndLoadExpandableListView list = new PullToRefreshAndLoadExpandableListView(activity);
        int[] refreshed = {0};
        int[] pages = {0};
        list.setOnRefreshListener(() -> refreshed[0]++);
        list.setLoadNextPageListener(() -> pages[0]++);
        list.triggerRefresh();
        assertTrue(list.isRefreshing());
        assertEquals(1, refreshed[0]);
        list.onRefreshComplete();
        assertFalse(list.isRefreshing());

        list.setHasMoreData(true);
        // 10 first plus 5 visible equals the 15 total, so the last row is on screen; the first
        // idle asks for one page, and the second is ignored while that page loads.
        list.onScroll(list, 10, 5, 15);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, pages[0]);
        assertTrue(list.isLoadingMoreData());
        // With no more data and the footer tip hidden, an idle scroll asks for nothing.
        list.setHasMoreData(false);
        list.hideFooterTip();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, pages[0]);
    }
}
