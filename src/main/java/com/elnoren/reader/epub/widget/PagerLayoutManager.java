/*
 * LinearLayoutManager whose horizontal and vertical scrolling can each be switched off at runtime.
 * RecyclerView asks canScrollHorizontally and canScrollVertically before scrolling, so clearing a
 * flag stops scrolling along that axis without changing the orientation or layout.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager {
    public PagerLayoutManager(Context context) {
        super(context);
    }

    public PagerLayoutManager(Context context, @RecyclerView.Orientation int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PagerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both flags start true, so scrolling behaves as in LinearLayoutManager until a setter clears
     * them.
     */
    public boolean canScrollHorizontallyEnabled = true;//是否能水平滚动
    public boolean canScrollVerticallyEnabled = true;//是否能垂直滚动

    /**
     * Sets both axes at once.
     */
    public void setScrollEnabled(boolean flag) {
        this.canScrollHorizontallyEnabled = flag;
        this.canScrollVerticallyEnabled = flag;
    }
    public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.canScrollHorizontallyEnabled = horizontalScrollEnabled;
    }

    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.canScrollVerticallyEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        // An enabled flag still returns the base answer, which is false for the axis that does not
        // match the orientation.
        if(canScrollHorizontallyEnabled){
            return super.canScrollHorizontally();
        }else{
            return false;
        }
    }

    @Override
    public boolean canScrollVertically() {
        if(canScrollVerticallyEnabled){
            return super.canScrollVertically();
        }else{
            return false;
        }
    }
}
