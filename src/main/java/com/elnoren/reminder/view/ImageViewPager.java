/*
 * A ViewPager that can ignore touches and refuse to move its content. noTouch turns off both
 * interception and touch handling; canScroll turns off scrollTo.
 */
package com.elnoren.reminder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

// ViewPager whose scrolling and touch handling can be switched off
public class ImageViewPager extends ViewPager {
    public boolean canScroll = true;
    public boolean noTouch = false;
    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If the parent's interception throws IllegalArgumentException, the event is logged and
        // not intercepted, so it never reaches the caller.
        try {
            if (noTouch) {
                return false;
            }else {
                return super.onInterceptTouchEvent(ev);
            }
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noTouch) {
            return false;
        }else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    public void setCanScroll(boolean pCanscroll) {
        canScroll = pCanscroll;
    }

    public void setNoTouch(boolean noTouch) {
        this.noTouch = noTouch;
    }
}
