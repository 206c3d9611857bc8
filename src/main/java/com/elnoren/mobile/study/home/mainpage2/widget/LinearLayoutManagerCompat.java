/*
 * Linear layout manager that can tell whether the list has scrolled past a given pixel offset
 * without asking the adapter for item sizes. After each layout pass it records the heights of the
 * attached children by adapter position, but only while the first visible item is below position
 * 40. isOffsetReached sums the recorded heights of the items above the first visible one and adds
 * how far that item is pushed above the top. From the threshold position on, the offset counts as
 * reached without measuring.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.note.ui.LinearLayoutManagerWrap;

import java.util.HashMap;
import java.util.Map;

public class LinearLayoutManagerCompat extends LinearLayoutManagerWrap {

    public static final int CACHE_LIMIT = 40;

    // 缓存item的高度，仅在首个可见item位置小于40时记录
    public Map<Integer, Integer> heightCache = new HashMap<>();

    // 首个可见item位置达到该值时直接视为已超过偏移
    public int threshold = CACHE_LIMIT;

    public LinearLayoutManagerCompat(Context context) {
        super(context);
    }

    public LinearLayoutManagerCompat(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManagerCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Example: first visible position 2 at y = -30, with cached heights 100 and 120 for positions
     * 0 and 1, gives 30 + 220 = 250, so offsetPx 200 returns true. Positions never cached add 0 to
     * the sum, and any exception during the lookup yields false.
     */
    public boolean isOffsetReached(int offsetPx) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        if (firstVisibleItemPosition >= threshold) {
            return true;
        }
        try {
            View view = findViewByPosition(firstVisibleItemPosition);
            if (view != null) {
                int totalHeight = (int) -view.getY();
                for (int i = 0; i < firstVisibleItemPosition; i++) {
                    Integer height = heightCache.get(i);
                    totalHeight += height == null ? 0 : height;
                }
                if (totalHeight >= offsetPx) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * A value below CACHE_LIMIT makes isOffsetReached return true earlier. A value above it
     * reaches positions whose heights are never cached, because onLayoutCompleted stops recording
     * from 40 on.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Child i is stored under position firstVisible + i, so the children are taken to be in
        // adapter order starting at the first visible item; later layouts overwrite heights for
        // the same positions.
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        if (firstVisibleItemPosition >= CACHE_LIMIT) return;
        int count = getChildCount();
        int index = firstVisibleItemPosition;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view != null) {
                heightCache.put(index, view.getHeight());
            }
            index++;
        }
    }

}
