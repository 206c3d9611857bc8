/*
 * Supplies the edge tests that PullToRefreshBase asks before it starts a drag, using the list's
 * item count, visible positions and child bounds.
 */
package com.gartetor.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/** Pull-to-refresh for list-like views: ready at the start when the first row's top shows, at the end when the last row's bottom does. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // An empty list counts as being at both edges, so a pull either way can start.
        if (view.getCount() == 0) {
            return true;
        }
        View first = view.getChildAt(0);
        // getChildAt(0) is the first visible row; its top must sit at or below the top padding,
        // not be scrolled partly out.
        return view.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= view.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        int count = view.getCount();
        if (count == 0) {
            return true;
        }
        // The last attached child is the last visible row; its bottom must lie within the height
        // less the bottom padding.
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() == count - 1
                && (last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom());
    }
}
