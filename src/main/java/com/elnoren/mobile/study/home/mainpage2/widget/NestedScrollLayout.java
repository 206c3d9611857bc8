/*
 * Stacks two children, a top view and a bottom view, and moves between them by scrolling the whole
 * layout as the nested-scrolling parent of its scrolling content. Upward drags are offered to the
 * layout's own parent through childHelper first and then hide the top view; downward drags reveal
 * it only once the target can no longer scroll up. In MODE_TOP_FIRST the top view sits above the
 * bounds and scrollY runs from -topHeight to 0; in MODE_BOTTOM_FIRST it sits inside and scrollY
 * runs from 0 to topHeight. Flings and leftover scroll pass straight to the parent.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * 处理与子view的嵌套滑动
 */
public class NestedScrollLayout extends FrameLayout implements NestedScrollingParent2 {
    public static final int MODE_TOP_FIRST = 0;
    public static final int MODE_BOTTOM_FIRST = 1;

    public View topView, bottomView;
    /**
     * parentHelper tracks the nested scroll this layout accepts from its children; childHelper
     * passes the same gesture on to its own parent.
     */
    public NestedScrollingParentHelper parentHelper;
    public NestedScrollingChildHelper childHelper;
    /**
     * Measured height of topView, refreshed in onLayout and onSizeChanged; every scroll bound
     * derives from it.
     */
    public int topHeight;
    /**
     * Set it before layout, since onLayout reads it to place the children and showTop, showBottom
     * and onNestedPreScroll use it for their scroll bounds.
     */
    public int mode = MODE_TOP_FIRST;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 将顶部view滑出屏幕，只显示底部view
     */
    public void showTop() {
        // In both modes this position leaves the top view fully outside the visible area.
        if (mode == MODE_TOP_FIRST)
            scrollTo(0, 0);
        else scrollTo(0, topHeight);
    }

    /**
     * 跟showTop正好相反
     */
    public void showBottom() {
        // In both modes this position brings the whole top view into view.
        if (mode == MODE_TOP_FIRST)
            scrollTo(0, -topHeight);
        else scrollTo(0, 0);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are picked only when there are exactly two; otherwise both stay null and the
        // layout behaves like a plain FrameLayout.
        if (getChildCount() == 2) {
            topView = getChildAt(0);
            bottomView = getChildAt(1);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (topView == null || bottomView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        topHeight = topView.getMeasuredHeight();
        if (mode == MODE_TOP_FIRST) {
            // Child coordinates are relative to this layout, hence right - left for the width; the
            // top view ends at 0, just above the visible area.
            topView.layout(0, -topHeight, right - left, 0);
            bottomView.layout(0, 0, right - left, bottom - top);
        } else {
            topView.layout(0, 0, right - left, topHeight);
            // The bottom view is pushed down by topHeight and made taller by the same amount, so
            // after scrolling topHeight it exactly fills the layout.
            bottomView.layout(0, topHeight, right - left, bottom - top + topHeight);
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // With no visible top view the layout takes nothing and only offers the scroll to its
        // parent.
        if (topView == null || topView.getVisibility() != VISIBLE) {
            childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type);
            return;
        }

        if (dy > 0) {
            // The parent gets first say; the layout scrolls itself only when the parent consumed
            // nothing.
            if (!childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type)) {
                int scrollY = getScrollY();
                if (mode == MODE_TOP_FIRST) {
                    if (scrollY < 0 && scrollY >= -topHeight) {
                        // Example: topHeight 200, scrollY -50, dy 80 gives d = 50, scrolling to 0
                        // and reporting 50 consumed, so the child scrolls the remaining 30.
                        int d = Math.min(dy, -scrollY);
                        scrollBy(0, d);
                        consumed[1] = d;
                    }
                } else {
                    if (scrollY >= 0 && scrollY < topHeight) {
                        int d = Math.min(dy, topHeight - scrollY);
                        scrollBy(0, d);
                        consumed[1] = d;
                    }
                }
            }
        } else {
            // Downward scrolls reveal the top view only once the target is already at its top, so
            // list content scrolls back first.
            if (!childHelper.dispatchNestedPreScroll(dx, dy, consumed, new int[2], type)
                    && !target.canScrollVertically(-1)) {
                int scrollY = getScrollY();
                if (mode == MODE_TOP_FIRST) {
                    if (scrollY > -topHeight && scrollY <= 0) {
                        // Example: topHeight 200, scrollY -150, dy -80 gives d = max(-80, -50) =
                        // -50, stopping at -200 with 50 of the 80 consumed.
                        int d = Math.max(dy, -topHeight - scrollY);
                        scrollBy(0, d);
                        consumed[1] = d;
                    }
                } else {
                    if (scrollY > 0 && scrollY <= topHeight) {
                        // Capping the move at scrollY keeps the layout from scrolling above 0 in
                        // this mode.
                        int d = Math.max(dy, -scrollY);
                        scrollBy(0, d);
                        consumed[1] = d;
                    }
                }
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Whatever the child left unconsumed is handed on to the parent; this layout does not
        // scroll itself in this phase.
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, new int[2], type);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Starts a matching nested scroll upward so the parent receives the dispatches made below.
        childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the scroll bounds in step with the top view's current measured height.
        if (topView != null) topHeight = topView.getMeasuredHeight();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only scrolls with a vertical axis are accepted; purely horizontal ones are declined.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        parentHelper.onStopNestedScroll(child, type);
        childHelper.stopNestedScroll(type);
    }
}
