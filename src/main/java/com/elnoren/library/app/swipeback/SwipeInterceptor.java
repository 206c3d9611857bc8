/*
 * Contract for one yes-or-no decision on intercepting a swipe.
 */
package com.elnoren.library.app.swipeback;

public interface SwipeInterceptor {
    boolean shouldIntercept();
}
