/*
 * Screen base that closes itself on a swipe-back gesture. Every touch goes to a GestureDetector
 * before any child view, and when SwipeBackListener reports a swipe back, the activity finishes.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.gartetor.util.SwipeBackListener;

/** A screen that closes when the user flings from left to right across it. */
public class RightFlingFinishActivity extends FragmentActivity {
    public GestureDetector flingDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SwipeBackListener decides which gestures reach onSwipeBack; here that call finishes the
        // screen.
        flingDetector = new GestureDetector(this, new SwipeBackListener(this) {
            @Override
            public boolean onSwipeBack() {
                finish();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector takes the event, it is not passed on to the views.
        if (flingDetector != null && flingDetector.onTouchEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }
}
