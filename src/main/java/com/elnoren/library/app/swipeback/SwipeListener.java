/*
 * Callbacks for swipe progress, swipe start, the pre-close moment and edge touches.
 */
package com.elnoren.library.app.swipeback;

public interface SwipeListener {

    void onSwipe(float position, int px);

    void onSwipeBegin();


    void onSwipeToCloseBefore();


    void onEdgeTouch();
}
