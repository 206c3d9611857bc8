/*
 * Drives a load-more footer through a failed page and then a finished list, counting each call of
 * the listener registered through onWaitToLoadMore. The test calls onLoading, showLoadError,
 * onClick, then onLoadFinish and onClick again, checking the load count, the footer's visibility
 * and the hint text along the way.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreFooterTest {

    /** A list's footer: a failed page is retried by a tap; after the last page a tap loads nothing. */
    @Test
    public void tapRetriesAFailedPageButNotTheLastOne() {
        LoadMoreFooter footer = new LoadMoreFooter(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener raise the count even though a captured
        // local must be effectively final.
        final int[] loads = {0};
        footer.onWaitToLoadMore(new SwipeRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        TextView hint = footer.findViewById(R.id.tv_hint);

        footer.onLoading();
        footer.showLoadError();
        // The footer passes itself as the clicked view; after showLoadError this tap must call the
        // listener once.
        footer.onClick(footer);
        assertEquals(1, loads[0]);
        assertEquals(View.VISIBLE, footer.getFootView().getVisibility());

        // With both flags false the footer switches to the no-more hint, and from then on a tap
        // leaves the count at 1.
        footer.onLoadFinish(false, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.public_list_no_more_hint), hint.getText().toString());
        footer.onClick(footer);
        assertEquals(1, loads[0]);
    }
}
