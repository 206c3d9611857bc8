package com.elnoren.core.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swipe-back container of the core screens and fragments: a swipe from the left edge past the
 * threshold tells the OnSwipeBackListener (the screen finishes, the fragment pops) instead of
 * finishing the activity itself. Sliding can be forbidden.
 */
public class SwipeBackLayout extends com.elnoren.library.app.swipeback.SwipeBackLayout {

    public interface OnSwipeBackListener {
        void onSwipeBack();
    }

    public OnSwipeBackListener swipeBackListener;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBackListener(OnSwipeBackListener listener) {
        swipeBackListener = listener;
    }

    public void setForbidSlide(boolean forbid) {
        setEnableGesture(!forbid);
    }

    /** True: the swipe starts only at the screen's left edge; false: anywhere. */
    public void setScreenEdge(boolean screenEdge) {
        edgeOnly = screenEdge;
    }

    @Override
    public void attachToActivity(Activity activity) {
        if (swipeBackListener == null && activity instanceof OnSwipeBackListener) {
            swipeBackListener = (OnSwipeBackListener) activity;
        }
        super.attachToActivity(activity);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (contentView == null) {
            contentView = child;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        closing = false;
    }

    @Override
    public void closeActivity() {
        if (swipeBackListener == null) {
            super.closeActivity();
        } else if (!closing) {
            closing = true;
            swipeBackListener.onSwipeBack();
        }
    }
}
