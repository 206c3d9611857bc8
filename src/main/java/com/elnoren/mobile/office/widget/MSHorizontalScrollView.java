/*
 * Wraps the platform HorizontalScrollView without changing it: all three constructors and both
 * overrides pass straight to the base class, so scrolling and hover interception behave as in the
 * stock widget. The histogram view keeps one of these and calls scrollTo on it.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MSHorizontalScrollView extends HorizontalScrollView {


    public MSHorizontalScrollView(Context context) {
        super(context);
    }

    public MSHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MSHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }
}
