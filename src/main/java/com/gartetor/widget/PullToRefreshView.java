/*
 * Wraps a pull-to-refresh base around the first AbsListView among its direct children. getListView
 * scans the children in order and returns the first list, or null when there is none. The refresh
 * hook forwards to the registered listener, if one is set.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/** Pull-to-refresh around the first list among its children; the listener hears each refresh. */
public class PullToRefreshView extends PullToRefreshBase {

    public interface OnViewRefreshListener {
        void onRefresh(PullToRefreshView view);
    }

    public OnViewRefreshListener refreshListener;

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnViewRefreshListener listener) {
        refreshListener = listener;
    }

    /** Passes the list's scroll events to l. */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        AbsListView list = getListView();
        if (list != null) {
            list.setOnScrollListener(l);
        }
    }

    @Override
    protected AbsListView getListView() {
        // Only direct children are checked, in child order. A list nested inside another layout is
        // not found, and then setOnScrollListener does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
        }
        return null;
    }

    @Override
    protected void onPulledToRefresh() {
        // With no listener set, the refresh hook does nothing.
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }
}
