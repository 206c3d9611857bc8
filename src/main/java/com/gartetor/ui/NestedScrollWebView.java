/*
 * WebView that joins nested scrolling on the vertical axis. On each move it offers the drag to the
 * scrolling parent first, lets the page scroll by what is left, then offers the remainder back to
 * the parent. A copy of each touch event is shifted by how far the view itself has moved in the
 * window, so the page sees steady coordinates while a parent moves it. Every nested-scrolling
 * method is passed on to childHelper.
 */
package com.gartetor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

/**
 * A WebView that takes part in nested scrolling: a vertical drag is offered to the scrolling
 * parent first (a collapsing toolbar, a refresh layout), and the page scrolls by what is left.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    final NestedScrollingChildHelper childHelper = new NestedScrollingChildHelper(this);
    /**
     * Reused for each move event, so no arrays are allocated while dragging; index 1 holds the
     * vertical value.
     */
    final int[] consumed = new int[2];
    final int[] offset = new int[2];
    /**
     * Y of the previous move event, corrected by how far the view moved in the window since then.
     */
    int lastY;
    /**
     * Total vertical distance this view has moved in the window during the current gesture.
     */
    int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setNestedScrollingEnabled(true);
    }

    @SuppressWarnings("deprecation")
    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // offsetLocation changes the event, so a copy is shifted instead of the caller's ev; it is
        // recycled at the end.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with no accumulated shift.
            nestedOffsetY = 0;
        }
        event.offsetLocation(0, nestedOffsetY);
        int y = (int) ev.getY();
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; for example, lastY 500 and y 480 give dy 20.
                int dy = lastY - y;
                // The parent takes its share first. If it consumes 12 of 20, the page is left 8,
                // and the copy is moved back by however far the view shifted.
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    dy -= consumed[1];
                    event.offsetLocation(0, -offset[1]);
                    nestedOffsetY += offset[1];
                }
                // Keeps the next dy measured against the view's new position rather than the old
                // one.
                lastY = y - offset[1];
                int oldY = getScrollY();
                handled = super.onTouchEvent(event);
                // The page's own scroll during this event; dy minus this is what it could not use.
                // For example, at the top of the page it scrolls 0 of 8, and 8 goes to the parent.
                int scrolled = getScrollY() - oldY;
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)) {
                    lastY -= offset[1];
                    nestedOffsetY += offset[1];
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // Without this start, the dispatch calls on later moves find no nested-scrolling
                // parent.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(event);
                break;
            // Up, cancel and any other action end the nested scroll.
            default:
                handled = super.onTouchEvent(event);
                stopNestedScroll();
                break;
        }
        event.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Field initializers run only after the superclass constructor returns. If that
        // constructor calls this override, childHelper is still null and the call is skipped; each
        // constructor here enables nested scrolling afterwards.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * onTouchEvent here dispatches no flings; these only serve callers of the interface.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
