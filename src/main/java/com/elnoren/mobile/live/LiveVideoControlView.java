/*
 * Turns raw touches on the video into taps, double taps and one kind of drag per gesture. Every
 * touch goes to a GestureDetector. The first scroll of a gesture picks the drag mode from its
 * direction and starting side. That mode holds until the finger lifts or the gesture is cancelled,
 * and then onGestureEnd is sent. dragMode is the state shared by the detector callbacks and
 * onTouchEvent.
 */
package com.elnoren.mobile.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The touch layer over the live or replay video. A tap, a double tap and drags are reported to
 * the operation layer: a horizontal drag seeks, a vertical drag on the left half sets the
 * brightness and on the right half the volume. Drag changes are fractions of the view's size,
 * reported step by step as the finger moves.
 */
public class LiveVideoControlView extends FrameLayout {
    /**
     * Values of dragMode; DRAG_NONE means no drag has been chosen yet for the current gesture.
     */
    public static final int DRAG_NONE = 0;
    public static final int DRAG_PROGRESS = 1;
    public static final int DRAG_BRIGHTNESS = 2;
    public static final int DRAG_VOLUME = 3;

    public LiveOperationListener listener;
    public GestureDetector gestureDetector;
    public int dragMode = DRAG_NONE;

    public LiveVideoControlView(Context context) {
        super(context);
        init();
    }

    public LiveVideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveVideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the view receiving the rest of the gesture, so
                // taps and scrolls can be detected.
                dragMode = DRAG_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A zero width or height would make the fractions below divide by zero, so no drag
                // starts before layout.
                if (listener == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                if (dragMode == DRAG_NONE) {
                    // The mode is chosen from the first scroll step only. With equal distances (dx
                    // 5, dy 5) the drag is treated as vertical.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        dragMode = DRAG_PROGRESS;
                    } else {
                        // The down event can be null, so the current event's x is used in its
                        // place.
                        float x = e1 != null ? e1.getX() : e2.getX();
                        // Width 1080 splits at 540: a start at x 300 gives brightness, at x 800
                        // gives volume.
                        dragMode = x < getWidth() / 2f ? DRAG_BRIGHTNESS : DRAG_VOLUME;
                    }
                    listener.onGestureStart();
                }
                if (dragMode == DRAG_PROGRESS) {
                    // distanceX is the old x minus the new x, hence the minus sign. A finger
                    // moving 108 px right on a 1080 px view gives onProgress(0.1).
                    listener.onProgress(-distanceX / getWidth());
                } else if (dragMode == DRAG_BRIGHTNESS) {
                    // distanceY is positive when the finger moves up: 192 px up on a 1920 px view
                    // gives 0.1.
                    listener.onBrightnessChanged(distanceY / getHeight());
                } else {
                    listener.onVolumeChanged(distanceY / getHeight());
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // An end is sent only when a drag was chosen, so plain taps produce no onGestureEnd. The
        // reset readies the next gesture.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragMode != DRAG_NONE) {
            dragMode = DRAG_NONE;
            if (listener != null) {
                listener.onGestureEnd();
            }
        }
        // When the detector does not consume the event, FrameLayout's own handling gets it.
        return handled || super.onTouchEvent(event);
    }

    public void setOnLiveOperationListener(LiveOperationListener listener) {
        this.listener = listener;
    }
}
