package com.elnoren.mobile.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager the user can't swipe; its tabs or code change the page.
 */
public class ForbidenScrollViewPager extends ScrollableViewPager {

    public ForbidenScrollViewPager(Context context) {
        super(context);
        setScrollable(false);
    }

    public ForbidenScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollable(false);
    }

    public boolean expenseOnTouch;

    /** true keeps the user from swiping the pages (the default), false lets them swipe */
    public void setForbidenScroll(boolean forbid) {
        setScrollable(!forbid);
    }

    /** true: while swiping is off the pager still takes the touches, so they don't reach its parent */
    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev) || (expenseOnTouch && !isScrollable());
    }
}
