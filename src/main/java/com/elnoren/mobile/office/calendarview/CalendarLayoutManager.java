/*
 * Lays out calendar pages in a row and snaps scrolling to one whole page through a PagerSnapHelper
 * bound when the manager is attached to a RecyclerView. After each layout pass and each time
 * scrolling settles, it finds the snapped page and records in atStart and atEnd whether that page
 * is the first or last adapter position. It then reports the page, item count and position to the
 * OnSnapListener. Both paths share the flags, so the idle-scroll path can hold back repeated
 * reports at either end.
 */
package com.elnoren.mobile.office.calendarview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;

public final class CalendarLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private final static String TAG = CalendarLayoutManager.class.getSimpleName();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnSnapListener snapListener;
    /**
     * True only while the last reported page was the first (atStart) or last (atEnd) adapter
     * position; both are false for any middle page.
     */
    private boolean atEnd = false, atStart = false;

    public CalendarLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapListener(OnSnapListener listener) {
        this.snapListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper must be bound to this same RecyclerView before findSnapView can return a
        // page.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Unregisters the listener added in onAttachedToWindow so the detached view keeps no
        // reference to this manager.
        view.removeOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the base layout is logged and swallowed, leaving that pass unfinished
        // instead of propagating.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, null, e);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // Unlike onScrollStateChanged, this path reports after every completed layout, even when
        // the edge flags did not change.
        if (snapListener == null) return;
        View first = snapHelper.findSnapView(this);
        if (!(first instanceof BaseCalendarView)) return;
        int index = getPosition(first);
        int total = getItemCount();
        // Example: with 12 items, index 0 sets atStart, index 11 sets atEnd, and index 5 clears
        // both.
        if (index == 0) {
            atStart = true;
            atEnd = false;
        } else if (index + 1 == total) {
            atEnd = true;
            atStart = false;
        } else {
            atEnd = false;
            atStart = false;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) return;
        int pos = getPosition(snapView);
        snapListener.onSnapped((BaseCalendarView) first, total, pos, atStart, atEnd);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && snapListener != null) {
            View view = snapHelper.findSnapView(this);
            if (!(view instanceof BaseCalendarView)) return;
            int pageIndex = getPosition(view);
            int totalPage = getItemCount();
            if (pageIndex == 0) {
                // Settling again on a page already flagged as the edge sends no second report;
                // middle pages are reported each time scrolling goes idle.
                if (atStart) return;
                atStart = true;
                atEnd = false;
            } else if (pageIndex + 1 == totalPage) {
                if (atEnd) return;
                atEnd = true;
                atStart = false;
            } else {
                atEnd = false;
                atStart = false;
            }
            snapListener.onSnapped((BaseCalendarView) view, totalPage, pageIndex, atStart, atEnd);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public interface OnSnapListener {
        void onSnapped(BaseCalendarView view, int total, int index, boolean first, boolean last);
    }
}
