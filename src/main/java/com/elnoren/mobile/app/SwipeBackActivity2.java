/*
 * Wraps each layout set by resource id in a SwipeBackLayout so that a completed swipe calls
 * onBackPressed, and lets subclasses veto the gesture through isSwipeEnabled.
 */
package com.elnoren.mobile.app;

import android.view.LayoutInflater;
import android.view.View;

import com.gartetor.widget.SwipeBackLayout;

public class SwipeBackActivity2 extends BaseActivity2 {
    public SwipeBackLayout swipeBackLayout;

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    /**
     * The gesture callback reads this for each gesture; overriding it to return false blocks
     * swiping.
     */
    public boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Valid only after setContentView(int), since swipeBackLayout is null until then;
     * setGestureEnabled has the same precondition.
     */
    public void setEdgeOrientation(int orientation) {
        swipeBackLayout.setEdgeOrientation(orientation);
    }

    public void setGestureEnabled(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void setContentView(int layoutResID) {
        View content = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnGestureCallback(new SwipeBackLayout.GestureCallback() {
            @Override
            public boolean shouldBlockGesture() {
                // The callback blocks the gesture when this returns true; the default true from
                // isSwipeEnabled leaves swiping allowed.
                return !isSwipeEnabled();
            }
        });
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                SwipeBackActivity2.this.onBackPressed();
            }
        });
        // Calls the View overload rather than this method, so there is no recursion.
        setContentView(swipeBackLayout.wrapInLayout(content));
    }
}
