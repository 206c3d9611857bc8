package com.elnoren.library.app.swipeback;

/**
 * An activity that can be closed by swiping from the left edge (see SwipeBackHelper); told just
 * before the swipe closes it.
 */
public interface SwipeBackActivity {
    void onSwipeToCloseBefore();
}
