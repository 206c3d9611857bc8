package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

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

    /** true: the pager keeps the touches it gets, swiped or not, so they don't pass on to what holds it */
    public void setExpenseOnTouch(boolean expenseOnTouch) {
        this.expenseOnTouch = expenseOnTouch;
    }

    @android.annotation.SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        return super.onTouchEvent(ev) || expenseOnTouch;
    }

    /** true keeps the user from swiping the pages (the default), false lets them swipe */
    public void setForbidenScroll(boolean forbid) {
        setScrollable(!forbid);
    }
}
