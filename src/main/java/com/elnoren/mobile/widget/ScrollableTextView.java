/*
 * ScrollingMovementMethod lets the text scroll within the view's bounds. onTouchEvent reports a
 * finger down, and a finger up or cancel, to the gesture handler as empty messages, then passes
 * every event on to TextView so scrolling still works.
 */
package com.elnoren.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text that scrolls inside itself. While a finger is on it, the gesture handler is told
 * (ACTION_DOWN, then ACTION_UP) so the list around it can hold still.
 */
public class ScrollableTextView extends TextView {

    /**
     * When this is null, no messages are sent and the view behaves as a plain scrolling text.
     */
    private GestureViewFlipper.TouchHandler gestureHandler;

    public ScrollableTextView(Context context) {
        this(context, null);
    }

    public ScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setGestureHandler(GestureViewFlipper.TouchHandler gestureHandler) {
        this.gestureHandler = gestureHandler;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureHandler != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    gestureHandler.sendEmptyMessage(GestureViewFlipper.TouchHandler.ACTION_DOWN);
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel counts as a lift, so the handler isn't left thinking a finger is still
                // down.
                case MotionEvent.ACTION_CANCEL:
                    gestureHandler.sendEmptyMessage(GestureViewFlipper.TouchHandler.ACTION_UP);
                    break;
                default:
                    break;
            }
        }
        // Passed on for every action, whether or not a handler is set.
        return super.onTouchEvent(event);
    }
}
