/*
 * Holds per-activity swipe-back state: the activity, its SwipeBackLayout, a SwipeBackListener that
 * moves the previous page, and two enable flags. initLayout builds the layout and the listener,
 * and most setters forward to them, so those setters need initLayout to have run. The layout is
 * attached whenever either flag is on and detached otherwise. Setters return this for chaining.
 */
package com.elnoren.library.app.swipeback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

public class SwipeBackPage {

    /**
     * Null until initLayout runs; hideLayout is the only forwarding method that checks for null.
     */
    public SwipeBackLayout layout;

    public Activity activity;
    /**
     * Starts true, so the first refreshGesture attaches the layout unless gestures were turned off
     * before it.
     */
    public boolean gestureEnabled = true;
    public boolean edgeSwipeEnabled = false;
    public SwipeInterceptor interceptor;
    public SwipeBackListener swipeListener;

    public SwipeBackPage(Activity activity) {
        this.activity = activity;
    }


    public SwipeBackPage addSwipeListener(SwipeListener listener) {
        layout.addSwipeListener(listener);
        return this;
    }

    public void hideLayout() {
        if (layout != null) {
            layout.hide();
        }
    }

    public SwipeBackLayout getLayout() {
        return layout;
    }

    public SwipeInterceptor getInterceptor() {
        return interceptor;
    }


    public final void updateGestureState() {
        if (gestureEnabled || edgeSwipeEnabled) {
            // Attached if either flag is true; for example, gestures off with edge swipe on still
            // attaches.
            layout.attachToActivity(activity);
        } else {
            layout.detachFromActivity(activity);
        }
    }


    public void initLayout() {
        // Colour 0 is fully transparent in ARGB, so neither the window nor its decor view paints a
        // background.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        activity.getWindow().getDecorView().setBackgroundColor(0);

        // Each call builds a new layout; attaching happens later, through updateGestureState.
        layout = new SwipeBackLayout(activity);

        // MATCH_PARENT, so the layout fills the activity in both directions.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The listener is created but not registered here; setEdgeSwipeEnabled(true) adds it to
        // the layout.
        swipeListener = new SwipeBackListener(this);
    }

    public void refreshGesture() {
        updateGestureState();
    }


    public SwipeBackPage removeSwipeListener(SwipeListener listener) {
        layout.removeSwipeListener(listener);
        return this;
    }

    public void finishSwipe() {
        layout.finishSwipe();
    }

    public SwipeBackPage setThreshold(float threshold) {
        layout.setScrollThreshold(threshold);
        return this;
    }

    public SwipeBackPage setDisallowIntercept(boolean disallowIntercept) {
        layout.setDisallowInterceptTouchEvent(disallowIntercept);
        return this;
    }


    public void setInterceptor(SwipeInterceptor interceptor) {
        this.interceptor = interceptor;
        // Kept both here, for getInterceptor, and on the layout.
        layout.setInterceptor(interceptor);
    }

    public SwipeBackPage setScrim(int scrim) {
        layout.setScrimColor(scrim);
        return this;
    }

    public SwipeBackPage setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
        layout.setEnableGesture(enabled);
        // Re-evaluates the attach state at once, so the layout stays attached while
        // edgeSwipeEnabled is still true.
        updateGestureState();
        return this;
    }

    public SwipeBackPage setEdgeSize(int size) {
        layout.setEdgeSize(size);
        return this;
    }


    /**
     * Set the size of an edge, given as a ratio of the size of SwipeBackLayout.
     *
     * @param percent The ratio of SwipeBackLayout to be determined as edge size.
     * @see SwipeBackPage#setEdgeSize(int)
     */
    public SwipeBackPage setEdgeSizePercent(float percent) {
        layout.setEdgeSizePercent(percent);
        return this;
    }

    @TargetApi(11)
    public SwipeBackPage setEdgeSwipeEnabled(boolean swipe) {
        edgeSwipeEnabled = swipe;
        // Only stores the flag and registers or unregisters the listener. The attach state changes
        // on the next updateGestureState, through refreshGesture or setGestureEnabled.
        swipeListener.setSwipeEnabled(swipe);
        return this;
    }

    public SwipeBackPage setOffset(int offset) {
        swipeListener.setPageOffset(offset);
        return this;
    }

    public SwipeBackPage setSensitivity(float sensitivity) {
        layout.setSensitivity(activity, sensitivity);
        return this;
    }


    // The screens reach the two settings above by several names.

    public SwipeBackPage setSwipeBackEnabled(boolean enabled) {
        // Each alias calls setGestureEnabled, including its attach-state update, and none touches
        // edgeSwipeEnabled.
        return setGestureEnabled(enabled);
    }

    public SwipeBackPage setSwipeBackEnable(boolean enabled) {
        return setGestureEnabled(enabled);
    }

    public SwipeBackPage setSwipeEnabled(boolean enabled) {
        return setGestureEnabled(enabled);
    }

    public SwipeBackPage setEnabled(boolean enabled) {
        return setGestureEnabled(enabled);
    }

    public SwipeBackPage setEnable(boolean enabled) {
        return setGestureEnabled(enabled);
    }
}
