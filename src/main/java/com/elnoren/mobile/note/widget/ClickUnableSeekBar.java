/*
 * Lets a drag start only on or near the thumb, so tapping elsewhere on the track does not move the
 * progress.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class ClickUnableSeekBar extends AppCompatSeekBar {

    public ClickUnableSeekBar(Context context) {
        super(context);
    }

    public ClickUnableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickUnableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        // A down event is refused unless x lies strictly within 5 px of the thumb bounds: with
        // bounds 100 to 140, x from 96 to 144 passes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int left = getThumb().getBounds().left;
            int right = getThumb().getBounds().right;
            if (x <= left - 5) {
                return false;
            }
            if (x >= right + 5) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
