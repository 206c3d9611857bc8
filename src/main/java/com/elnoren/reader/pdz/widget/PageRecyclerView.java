/*
 * RecyclerView for book pages that switches between a horizontal pager, which snaps one page at a
 * time, and a vertical scrolling list. While an editable annotation style is set, it lets touches
 * pass through to its children.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.SnapHelper;

import app.annotation.AnnotationStyle;

public class PageRecyclerView extends RecyclerView {
    
    public SnapHelper snapHelper;
    public AnnotationStyle config;
    
    public PageRecyclerView(Context context) {
        this(context, null);
    }
    
    public PageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * The snap helper is created once and reattached on later calls; the horizontal
     * LinearLayoutManager is set through super.setLayoutManager.
     */
    public final void setPagerLayout() {
        if (snapHelper == null) {
            snapHelper = new PagerSnapHelper();
        }
        snapHelper.attachToRecyclerView(this);
        super.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
    }
    
    /**
     * Sets every item animation duration to zero and, for a SimpleItemAnimator, turns off change
     * animations so updated items are not crossfaded. An item animator must already be set.
     */
    public void resetItemAnimator() {
        ItemAnimator animator = getItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
    
    public final void setListLayout() {
        // Detaching the snap helper with null stops the vertical list from snapping to whole
        // pages.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
        }
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While the style is editable, the list never takes over a gesture for scrolling, so
        // touches reach the page views.
        if (config != null && config.isEditable()) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }
    
    public void setConfig(AnnotationStyle config) {
        this.config = config;
    }
    
    public void setPageLayoutManager(int orientation) {
        // Orientation 1 gives the paged horizontal mode; any other value gives the vertical list.
        if (orientation == 1) {
            setPagerLayout();
        } else {
            setListLayout();
        }
    }
    
}
