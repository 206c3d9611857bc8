/*
 * Watches touches passing through this layout and disables a linked SwipeRefreshLayout once a
 * gesture moves far enough sideways. When the gesture ends, it restores the refresh state from
 * canRefresh. Events are only observed, and every one still goes on to the normal dispatch.
 * setupRefreshLayout must be called before touches arrive, since the handlers use refreshLayout
 * without checking it.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomConstraintLayout extends ConstraintLayout {
    public float downX;
    public boolean canRefresh;
    public boolean isHorizontalSwipe;
    public SwipeRefreshLayout refreshLayout;

    public CustomConstraintLayout(Context context) {
        this(context, null);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleUp();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void recordDown(MotionEvent event) {
        isHorizontalSwipe = false;
        downX = event.getX();
    }

    public final void handleMove(MotionEvent event) {
        float upX = event.getX();
        float distanceX = Math.abs(upX - downX);
        // The threshold is twice the scaled window touch slop, so with a slop of 16 px the finger
        // must move 32 px sideways from the down point. After that, the flag keeps refresh off
        // even if the finger drifts back.
        if (isHorizontalSwipe
                || distanceX >= ViewConfiguration.get(getContext()).getScaledWindowTouchSlop() * 2) {
            //只要有水平滑动的可能，就不可以下拉刷新
            isHorizontalSwipe = true;
            refreshLayout.setEnabled(false);
        }
    }

    public final void handleUp() {
        isHorizontalSwipe = false;
        refreshLayout.setEnabled(canRefresh);
    }

    public void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }
}
