package com.elnoren.library.app.swipeback;

/**
 * Asked before a swipe may close the screen; true keeps the screen open.
 */
public interface SwipeBackCallback extends SwipeInterceptor {
    boolean interceptSwipeBack();

    @Override
    default boolean shouldIntercept() {
        return interceptSwipeBack();
    }
}
