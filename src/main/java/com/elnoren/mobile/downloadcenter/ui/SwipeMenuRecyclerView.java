/*
 * A RecyclerView that, on each touch-down, looks for an attached SwipeLeftDeleteItem that is open.
 * If the touch lands outside that row, including on empty space, the row is told to close and the
 * down is swallowed, so the tap neither reaches a child nor starts a scroll. A second finger's
 * down is always dropped; other events go to the normal RecyclerView dispatch.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 左滑菜单View
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取已打开的条目
     */
    @Nullable public final SwipeLeftDeleteItem getOpenedItem() {

        // Returns the first open row in child order, or null when none is open or no child is a
        // SwipeLeftDeleteItem.
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            SwipeLeftDeleteItem swipeItem = toSwipeItem(view);
            if (swipeItem == null) {
                continue;
            }
            if (swipeItem.isOpen()) {
                return swipeItem;
            }
        }
        return null;
    }

    @Nullable public final SwipeLeftDeleteItem toSwipeItem(View view) {
        if (view instanceof SwipeLeftDeleteItem) {
            return (SwipeLeftDeleteItem) view;
        }
        return null;
    }

    /**
     * 获取点击区域的View
     */
    @Nullable public final View findChildAt(int x, int y) {

        // Hit rects are in this view's coordinates, the same as the event's x and y; one Rect is
        // reused for every child, and invisible children are skipped.
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() != View.VISIBLE) {
                continue;
            }
            childAt.getHitRect(rect);

            if (rect.contains(x, y)) {
                return childAt;
            }
        }
        return null;
    }


    @Override public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            SwipeLeftDeleteItem openedItem = getOpenedItem();

            if (openedItem != null) {
                View view = findChildAt(x, y);
                //当前打开的不是点击的view就不分发事件
                if (openedItem != view) {
                    openedItem.close();
                    // Returning false for a down means this view gets none of the gesture's later
                    // events, so the touch does nothing but close the open row.
                    return false;
                }

            }

        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Dropping secondary pointer downs keeps a second finger from starting another drag or
            // scroll.
            return false;
        }

        return super.dispatchTouchEvent(e);
    }
}
