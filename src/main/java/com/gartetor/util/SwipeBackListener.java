package com.gartetor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises a swipe from left to right (mostly horizontal, over 50 px and 50 px/s) and reports it
 * through {@link #onSwipeBack()}; screens override that to go back.
 */
public class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
    public final Context context;

    public SwipeBackListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) return false;
        float dx = e2.getX() - e1.getX();
        boolean horizontal = dx > Math.abs(e2.getY() - e1.getY());
        if (dx > 50 && Math.abs(velocityX) > 50 && horizontal) {
            return onSwipeBack();
        }
        return false;
    }

    /** The user swiped back; true when the gesture is used up. */
    public boolean onSwipeBack() {
        return true;
    }
}
