/*
 * Extends ViewPager to turn short single-finger taps into clicks on its children or on a blank
 * area reported to a ViewTouchListener, and to stop paging drags while content is zoomed.
 * ACTION_DOWN records the time and raw position. On ACTION_UP, a tap that lasted at most 500 ms
 * and moved at most 5 px on each axis is sent to the children directly. If none of them consumes
 * it, the listener's onBlankAreaClick runs. Without a listener, touches follow plain ViewPager
 * handling.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.mobile.conferencesw.LessonOnlineManager;

public class MeetViewPager extends ViewPager {

    public ViewTouchListener touchListener;
    public int lastTouchX;
    public int lastTouchY;
    public long touchDownTime;

    public MeetViewPager(@NonNull Context context) {
        super(context);
    }

    public MeetViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Multi-finger events skip tap detection entirely.
        if (ev.getPointerCount() == 1) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = SystemClock.elapsedRealtime();
                lastTouchX = (int) ev.getRawX();
                lastTouchY = (int) ev.getRawY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // A press longer than 500 ms, for example one held for 600 ms, is not a tap and
                // goes through normal dispatch.
                if (SystemClock.elapsedRealtime() - touchDownTime > 500) {
                    return super.dispatchTouchEvent(ev);
                }
                // Movement beyond 5 px on either axis counts as a drag; for example, 3 px across
                // and 8 px down is not a tap.
                if (Math.abs(ev.getRawX() - lastTouchX) > 5 ||
                        Math.abs(ev.getRawY() - lastTouchY) > 5) {
                    return super.dispatchTouchEvent(ev);
                }
                if (touchListener != null) {
                    if (!touchListener.isTouchBlocked()) {
                        boolean childUsedTouch = false;
                        // Sends the UP straight to each child and bypasses ViewPager's own
                        // dispatch. The non-short-circuit OR lets every child see the event, and
                        // any child returning true counts as used.
                        for (int i = 0; i < getChildCount(); i++) {
                            // 将点击事件分发给所有子View
                            boolean result = getChildAt(i).dispatchTouchEvent(ev);
                            childUsedTouch = childUsedTouch | result;
                        }
                        if (!childUsedTouch) {
                            // 点击到空白的区域
                            touchListener.onBlankAreaClick();
                        }
                        return childUsedTouch;
                    } else {
                        boolean blank = touchListener.onBlankAreaClick();
                        if (blank) {
                            return super.dispatchTouchEvent(ev);
                        }
                    }

                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While LessonOnlineManager reports a zoom scale above 1.1, move events are not
        // intercepted, so a drag reaches the child instead of turning the page. At scale 1.5
        // paging is off; at 1.0 it stays on.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (LessonOnlineManager.getInstance(getContext()).getZoomScale() > 1.1F) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setViewTouchListener(ViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface ViewTouchListener {

        boolean onBlankAreaClick();

        boolean isTouchBlocked();
    }
}
