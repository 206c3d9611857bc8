/*
 * A ViewPager whose paging can be switched off, and which takes over a gesture once the finger has
 * moved horizontally more than 10 px since the last recorded x.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When false, both touch methods return false, so the pager neither pages nor claims the
     * gesture.
     */
    public boolean scrollEnabled = true;
    public int lastTouchX = 0;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        int x = (int) ev.getX();
        // Example: ACTION_DOWN at x=100 stores 100. A move to 105 (diff 5) stores 105. A move to
        // 120 (diff 15 > 10) returns true, so this pager takes the gesture away from its children.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            if (Math.abs(x - lastTouchX) > 10) {
                return true;
            } else {
                lastTouchX = (int) ev.getX();
            }
        } else {
            lastTouchX = (int) ev.getX();
        }
        // Small moves fall through to ViewPager's own interception logic.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setEnableScroll(boolean enable) {
        this.scrollEnabled = enable;
    }
}
