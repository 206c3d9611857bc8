/*
 * A vertical list meant to sit inside a NestedParentRecyclerView. It decides, gesture by gesture,
 * whether ancestors may intercept touches, and hands leftover fling speed upward. On attach it
 * finds the enclosing parent list and registers the nearest NestedChildProvider with it. All three
 * touch methods share downX/downY, recorded on ACTION_DOWN, and compare later positions with them.
 * onScrollStateChanged tracks fling state and reads the remaining speed from RecyclerView's
 * internal scroller. When a fling with negative Y velocity ends because the list can no longer
 * scroll up, it asks the parent to fling on with that speed.
 */
package com.elnoren.mobile.study.home.mainpage2.widget.nested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;

import app.nested.NestedChildProvider;

import java.lang.reflect.Field;

public class NestedChildRecyclerView extends MainSwipeRecyclerView {

    /**
     * Set by attachToParent; stays null when no NestedParentRecyclerView ancestor exists, which
     * turns off the fling handoff in onScrollStateChanged.
     */
    public NestedParentRecyclerView parentView;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, written by both dispatchTouchEvent and
     * onInterceptTouchEvent and read by all three touch methods.
     */
    public float downX;
    public float downY;

    public int touchSlop;

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_VERTICAL = 1;
    public static final int DIRECTION_HORIZONTAL = 2;

    /**
     * Reset to DIRECTION_NONE on each intercepted down and set by onTouchEvent once movement
     * passes touchSlop.
     */
    public int gestureDirection = DIRECTION_NONE;

    /**
     * RecyclerView's own fling scroller, obtained in init; if that lookup fails it stays null and
     * the current velocity reads as 0.
     */
    public OverScroller scroller;
    public boolean settling;//当前列表是否在自动滚动，即fling
    /**
     * Set by the fling listener when velocityY is negative, and cleared on dragging and on idle.
     */
    public boolean pendingFling;//当前列表fling的方向，是否为向上滑动

    public NestedChildRecyclerView(Context context) {
        this(context, null);
    }

    public NestedChildRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedChildRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private float getCurrVelocityY() {
        return scroller != null ? scroller.getCurrVelocity() : 0;
    }


    /**
     * Overwrites childContainer with each NestedChildProvider met on the way up, so the one
     * registered is the provider closest to the first NestedParentRecyclerView found; the walk
     * stops there. With no provider in between, null is registered.
     */
    public final void attachToParent() {
        View parent = this;
        NestedChildProvider childContainer = null;
        while (parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof NestedChildProvider) {
                childContainer = (NestedChildProvider) parent;
            } else if (parent instanceof NestedParentRecyclerView) {
                parentView = (NestedParentRecyclerView) parent;
                parentView.setChildContainer(childContainer);
                break;
            }
        }
    }

    /**
     * Picks the dominant axis by absolute offset; ties go to the vertical branch, so (0, 0) yields
     * "u".
     */
    public final String getDirection(float diffX, float diffY) {
        if (Math.abs(diffX) > Math.abs(diffY)) {
            if (diffX > 0) {
                return "r";
            } else {
                return "l";
            }
        } else {
            if (diffY > 0) {
                return "d";
            } else {
                return "u";
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Claims the gesture on down so ancestors start out unable to intercept; later
                // moves may release it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = x - downX;
                float diffY = y - downY;
                String direction = getDirection(diffX, diffY);
                // Downward drags stay with this list while it can still scroll up; once it is at
                // its top, the parent may intercept after at least 24 pixels downward. E.g. diffY
                // 30 at the top releases interception, diffY 10 does not.
                if ("d".equals(direction)) {
                    if (canScrollVertically(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (diffY < 24) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } else if ("u".equals(direction)) {
                    // Upward drags always keep ancestors out; horizontal drags leave the last
                    // request unchanged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public final void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Returning false keeps RecyclerView's normal fling; the listener only records the sign
        // for onScrollStateChanged.
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                pendingFling = velocityY < 0;
                return false;
            }
        });
        try {
            // Reads RecyclerView's private fling helper and its scroller so the remaining fling
            // speed can be queried; any failure is printed and leaves scroller null.
            Field mViewFlinger = RecyclerView.class.getDeclaredField("mViewFlinger");
            mViewFlinger.setAccessible(true);
            Object viewFlingerValue = mViewFlinger.get(this);
            Field mScroller = viewFlingerValue.getClass().getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Object scroller = mScroller.get(viewFlingerValue);
            if (scroller instanceof OverScroller) {
                this.scroller = (OverScroller) scroller;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Parent lookup runs on every attach, after the view has joined the hierarchy.
        attachToParent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureDirection = DIRECTION_NONE;
                downX = e.getRawX();
                downY = e.getRawY();
                // Stopping a running fling on down lets the finger catch the list.
                stopScroll();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(e.getRawX() - downX);
                float moveY = Math.abs(e.getRawY() - downY);
                // Takes over once horizontal travel beyond touchSlop dominates, or vertical travel
                // is at least the horizontal one and over 8 pixels; e.g. 3 px across and 10 px
                // down intercepts.
                if (moveX > moveY && moveX > touchSlop) {//向左，向右移动
                    return true;
                } else if (moveX == 0 && moveY == 0) {
                    return super.onInterceptTouchEvent(e);
                } else if (moveY >= moveX && moveY > 8) {//向下，向上移动
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch (state) {
            case SCROLL_STATE_IDLE:
                if (parentView != null) {
                    float currVelocityY = getCurrVelocityY();
                    //当前列表处于fling状态且fling方向向上，且当前列表不可继续向上滑动，则触发父列表以一样的速度fling
                    if (settling && pendingFling && currVelocityY > 0 &&
                            !canScrollVertically(-1)) {
                        // The remaining speed is negated for the parent; e.g. 1200 px/s left here
                        // becomes parentView.fling(0, -1200).
                        parentView.fling(0, (int) -currVelocityY);
                    }
                }
                // Cleared on every idle so a later settle without a fresh fling does not hand off.
                pendingFling = false;
                break;
            case SCROLL_STATE_DRAGGING:
                settling = false;
                pendingFling = false;
                break;
            case SCROLL_STATE_SETTLING:
                settling = true;
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(e.getRawX() - downX);
                float moveY = Math.abs(e.getRawY() - downY);
                // Horizontal travel past touchSlop releases the gesture to ancestors; vertical
                // travel past touchSlop claims it back.
                if (moveX > moveY && moveX > touchSlop) {//向左，向右移动
                    gestureDirection = DIRECTION_HORIZONTAL;
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else if (moveY > moveX && moveY > touchSlop) {//向下，向上移动
                    gestureDirection = DIRECTION_VERTICAL;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

}
