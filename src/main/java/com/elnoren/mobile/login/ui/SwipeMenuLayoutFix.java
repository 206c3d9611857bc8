/*
 * Extends the swipe-menu row so an optional TouchListener sees every touch event dispatched to it,
 * before normal dispatch and without consuming it. PersonUnitView uses this to record which row
 * was touched last.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yanzhenjie.recyclerview.SwipeMenuLayout;

public class SwipeMenuLayoutFix extends SwipeMenuLayout {

    public SwipeMenuLayoutFix(Context context) {
        super(context);
    }

    public SwipeMenuLayoutFix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayoutFix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TouchListener listener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            listener.onTouch(ev);
        }
        // The listener's call has no effect on the returned result.
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public interface TouchListener {

        void onTouch(MotionEvent ev);
    }
}
