/*
 * Lets the event_window child be dragged with a ViewDragHelper, clamped to the padded bounds or,
 * in portrait, to the height of the fl_video child. Capture needs dragging enabled, and on release
 * the child's edges are stored for getL, getR, getT and getB. moveState is updated on each touch
 * and skips relayout during a move so the dragged position is not reset.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

import com.elnoren.mobile.R;

public class EventDragView extends RelativeLayout {
    public ViewDragHelper dragHelper;
    public boolean dragAble=false;
    public float touchX;
    public float touchY;
    public int dragLeft;
    public int dragRight;
    public int dragTop;
    public int dragBottom;
    public boolean portrait=false;
    //是否移动过
    public int moveState=-1;
    public View eventWindow;

    public EventDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Records the child's final edges; the getters return 0 until the first release.
                dragLeft=eventWindow.getLeft();
                dragRight=eventWindow.getRight();
                dragTop=eventWindow.getTop();
                dragBottom=eventWindow.getBottom();
                Log.d("dragView_release","x_"+xvel+"y_"+yvel);
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            }

            // Nonzero ranges let the helper treat the child as draggable on both axes; the
            // horizontal one is the free width beside it.
            @Override
            public int getViewVerticalDragRange(View child) {
                return child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int topBound = getPaddingTop();
                // Example: height 1000, top padding 20 and window 200 give tops from 20 to 780, so
                // a requested top of 900 becomes 780; in portrait, an fl_video of height 600
                // lowers the bottom bound to 400.
                int bottomBound =getHeight() - eventWindow.getHeight() - topBound;
                if (portrait){
                    View flVideo = findViewById(R.id.fl_video);
                    if (flVideo != null) {
                        bottomBound = flVideo.getHeight() - eventWindow.getHeight();
                    }
                }
                return Math.min(Math.max(top, topBound), bottomBound);
            }


            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                int leftBound = getPaddingLeft();
                int rightBound = getWidth() - eventWindow.getWidth() - leftBound;
                return Math.min(Math.max(left, leftBound), rightBound);
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only event_window may be captured, and only after setDragAble(true).
                return dragAble&& child == eventWindow;
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The callbacks read eventWindow without a null check, so the inflated children must
        // include event_window.
        eventWindow = findViewById(R.id.event_window);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any action other than ACTION_MOVE, down and up included, resets the flag to 0.
        moveState=event.getAction()==MotionEvent.ACTION_MOVE?1:0;
        dragHelper.processTouchEvent(event);
        return true;
    }

    public void setDragAble(boolean dragAble) {
        this.dragAble = dragAble;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing while the helper reports that a settle is still running.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void setIsMove(int moveState) {
        this.moveState = moveState;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // While the last touch was a move, the layout pass is skipped so the children keep the
        // offsets the helper gave them.
        if (moveState!=1){
            super.onLayout(changed, l, t, r, b);
        }
    }

    public int getL() {
        return dragLeft;
    }

    public int getR() {
        return dragRight;
    }

    public int getT() {
        return dragTop;
    }

    public int getB() {
        return dragBottom;
    }
}
