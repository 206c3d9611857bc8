/*
 * Extends LinearLayoutManager so the vertical scroll offset stays accurate when items differ in
 * height. After each layout pass, onLayoutCompleted records the height of every attached child,
 * keyed by adapter position. computeVerticalScrollOffset adds the cached heights of all items
 * above the first visible one to how far that item has scrolled past the top. Positions never laid
 * out count as zero.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;

import java.util.HashMap;
import java.util.Map;

public class OffsetLinearLayoutManager extends LinearLayoutManager {

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public OffsetLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Maps adapter position to the last measured height. Entries are only added or overwritten.
     */
    public final Map<Integer, Integer> heightCache = new HashMap<>();

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        LogFacade.createWriter().debug("ShareDynamicNote","----computeVerticalScrollOffset----");
        if (getChildCount() == 0) {
            return 0;
        }
        int scrollOffset = 0;
        try {
            int firstVisibleItemPosition = findFirstVisibleItemPosition();
            View firstVisibleChildView = findViewByPosition(firstVisibleItemPosition);
            if (firstVisibleChildView != null) {
                // The sum starts with how far the first visible child sits above the top. For
                // example, cached heights 200 and 300 with item 2 at y = -50 give 50 + 500 = 550.
                int offset = -(int) firstVisibleChildView.getY();
                for (int i = 0; i < firstVisibleItemPosition; i++) {
                    offset += heightCache.get(i) == null ?
                            0 : heightCache.get(i);
                }
                scrollOffset = offset;
            }
            return scrollOffset;
        } catch (Exception e) {
            return scrollOffset;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int childCount = getChildCount();
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView != null) {
                // Child index i is taken as adapter position first visible + i, which relies on
                // children being attached in position order.
                heightCache.put(i + firstVisibleItemPosition,
                        childView.getHeight());
            }
        }
    }
}
