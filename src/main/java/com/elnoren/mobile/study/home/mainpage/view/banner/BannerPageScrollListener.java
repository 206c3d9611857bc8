/*
 * Turns RecyclerView scroll callbacks into pager-style page callbacks. On every scroll frame it
 * asks the SnapHelper which child is snapped, fires onPageSelected when that adapter position
 * changes, and fires onPageScrolled with a position and a non-negative offset. selectedPosition is
 * state shared by both callbacks: it stays -1 until the first page is found, and until then
 * onScrollStateChanged reports nothing. Subclasses override the two page hooks, which do nothing
 * useful by default.
 */
package com.elnoren.mobile.study.home.mainpage.view.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public abstract class BannerPageScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Filled in lazily from the RecyclerView's fling listener when null; attaching a SnapHelper to
     * a RecyclerView installs it as that listener.
     */
    public SnapHelper snapHelper;

    /**
     * Adapter position of the page last reported to onPageSelected, or -1 before any page has been
     * found.
     */
    public int selectedPosition = -1;

    /**
     * RecyclerView的滑动状态改变时调用。
     */
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (selectedPosition == -1) {
            return;
        }

        // When the scroll settles, the selected page is reported once more with zero offset, so
        // listeners see the final resting state.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onPageScrolled(selectedPosition, 0, 0);
        }
    }

    /**
     * RecyclerView的滑动时调用。
     */
    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (snapHelper == null) {
            RecyclerView.OnFlingListener onFlingListener = recyclerView.getOnFlingListener();
            if (onFlingListener instanceof SnapHelper) {
                snapHelper = (SnapHelper) onFlingListener;
            }
        }

        View snapView = null;
        int position = -1;
        // Position stays -1 when there is no layout manager or no snapped child, and the frame is
        // then skipped.
        if (layoutManager != null) {
            snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                position = layoutManager.getPosition(snapView);
            }
        }
        if (position == -1) {
            return;
        }

        // Only a change of snapped page notifies, so the many frames of one swipe produce a single
        // onPageSelected.
        if (selectedPosition != position) {
            selectedPosition = position;
            onPageSelected(selectedPosition);
        }

        // Gives the pixel distance from the snapped view to its aligned spot as an {x, y} pair;
        // only the axis the layout manager scrolls along is used.
        int[] distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);

        float positionOffset = 0;
        int positionOffsetPixels = 0;
        if (distances != null) {
            if (layoutManager.canScrollHorizontally()) {
                positionOffsetPixels = distances[0];
                // Example: a distance of 270 px on a 1080 px wide page gives an offset of 0.25.
                positionOffset = ((float) distances[0]) / snapView.getWidth();
            } else {
                positionOffsetPixels = distances[1];
                positionOffset = ((float) distances[1]) / snapView.getHeight();
            }
        }
        //当position处于滑动中 偏移量大于0
        if (!(positionOffset <= 0)) {
            //把上一页的处理全部算给当前页的position
            position = position - 1;
            // A positive offset means the snapped view has not reached its spot yet, so the offset
            // is measured from the view one position earlier instead.
            View previousView = layoutManager.findViewByPosition(position);
            if (previousView != null) {
                distances = snapHelper.calculateDistanceToFinalSnap(layoutManager, previousView);
            } else {
                // If the previous view is not laid out, a zero pair is used, so the reported
                // offset becomes 0.
                distances = new int[2];
            }
            positionOffset = 0;
            positionOffsetPixels = 0;
            if (distances != null) {
                if (layoutManager.canScrollHorizontally()) {
                    positionOffsetPixels = distances[0];
                    positionOffset = ((float) distances[0]) / snapView.getWidth();
                } else {
                    positionOffsetPixels = distances[1];
                    positionOffset = ((float) distances[1]) / snapView.getHeight();
                }
            }
            // The previous view sits before its spot, so its distance is negative; for example
            // -540 on 1080 px becomes 0.5 after Math.abs.
            positionOffset = Math.abs(positionOffset);
            positionOffsetPixels = Math.abs(positionOffsetPixels);
        } else {
            positionOffset = Math.abs(positionOffset);
            positionOffsetPixels = Math.abs(positionOffsetPixels);
        }
        onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Default body only runs the instrumentation enter and exit hooks.
     */
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);
        NBSActionInstrumentation.onPageSelectedExit();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
