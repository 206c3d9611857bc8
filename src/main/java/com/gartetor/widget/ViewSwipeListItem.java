package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root view of a list row that can be swiped open in a SwipeListView or
 * SlideExpandableListView; a row marked not slideable stays closed.
 */
public class ViewSwipeListItem extends LinearLayout {
    public boolean slideable = true;

    public ViewSwipeListItem(Context context) {
        super(context);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewSwipeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
        if (!slideable) reset();
    }

    public boolean isSlideable() {
        return slideable;
    }

    /** Closes the row (it may still be swiped open from the item it showed before). */
    public void reset() {
        scrollTo(0, 0);
    }
}
