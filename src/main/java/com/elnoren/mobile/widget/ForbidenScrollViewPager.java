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

    /** true keeps the user from swiping the pages (the default), false lets them swipe */
    public void setForbidenScroll(boolean forbid) {
        setScrollable(!forbid);
    }
}
