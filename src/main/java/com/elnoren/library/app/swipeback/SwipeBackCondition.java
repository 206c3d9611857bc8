package com.elnoren.library.app.swipeback;

/**
 * Says whether a swipe may close the screen now; false keeps the screen open.
 */
public interface SwipeBackCondition extends SwipeInterceptor {
    boolean canSwipeBack();

    @Override
    default boolean shouldIntercept() {
        return !canSwipeBack();
    }
}
