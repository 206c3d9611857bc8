/*
 * Base dialog whose window the user can drag down, dismissing it when released far enough.
 * dispatchTouchEvent routes down, move and up events. Once a downward move passes twice the window
 * touch slop, the decor view follows the finger and further events are consumed. Release dismisses
 * when the drag reaches a sixth of getContentHeight; otherwise the view snaps back, and subclasses
 * supply that height.
 */
package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;

/**
 * 可下滑关闭的Dialog
 */
public abstract class SwipeDismissDialog extends Dialog {

    private float touchDownY;
    private boolean isDragging;

    public SwipeDismissDialog(@NonNull Context context) {
        super(context, R.style.abnormal_dialog_style);
    }

    private void onTouchDown(MotionEvent event) {
        isDragging = false;
        touchDownY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        float dy = event.getY() - touchDownY;
        // Once dragging has started the slop check no longer applies, and upward movement pins the
        // window at its original position.
        if (isDragging || dy >= 2 * ViewConfiguration.get(getContext()).getScaledWindowTouchSlop()) {
            if (getWindow() == null) {
                return;
            }
            if (dy <= 0) {
                getWindow().getDecorView().setY(0);
            } else {
                getWindow().getDecorView().setY(dy);
            }
            isDragging = true;
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (isDragging) {
            // Integer division: with a content height of 600px, a drag of 100px or more dismisses.
            if (event.getY() - touchDownY >= getContentHeight() / 6) {
                dismiss();
            } else if (getWindow() != null) {
                getWindow().getDecorView().setY(0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(ev);
                break;
        }
        // While dragging, super is skipped, so child views do not receive the move and up events.
        return isDragging || super.dispatchTouchEvent(ev);
    }

    /**
     * 返回Dialog内容控件高度
     *
     * @return Dialog内容控件高度
     */
    public abstract int getContentHeight();
}
