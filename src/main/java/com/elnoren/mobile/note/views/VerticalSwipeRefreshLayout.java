/*
 * Swipe-to-refresh container that can base its "can still scroll up" check on a chosen view
 * instead of the default child. When scrollUpChild is set, the pull gesture is allowed only once
 * that view cannot scroll further up (direction -1); otherwise SwipeRefreshLayout's own check is
 * used.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    public View scrollUpChild;

    public VerticalSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        return scrollUpChild != null ? ViewCompat.canScrollVertically(scrollUpChild, -1) : super.canChildScrollUp();
    }

    public void setScrollUpChild(View scrollUpChild) {
        this.scrollUpChild = scrollUpChild;
    }
}
