/*
 * Keeps a floating view pinned over a list child. The float follows a blank header row while that
 * row is in view below the top edge, and otherwise sits at the top. onFinishInflate picks the list
 * child, setFloatHeight builds the header row (added only to a ListView), and setFloatView adds
 * the float as a child. Each layout pass repositions the float through updateFloatLayout. A
 * ContextHolder event carrying this view's context requests a new layout, so scroll notifications
 * reach the float over EventBus while the view is attached.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event2.ContextHolder;

public class FloatListRelativeLayout extends RelativeLayout {
    public ListView listView;
    public RecyclerView recyclerView;
    public View floatView;
    public View headerView;
    public int floatHeight;

    public FloatListRelativeLayout(Context context) {
        super(context);
    }

    public FloatListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places floatView by hand after normal layout; headerView must already exist, so
     * setFloatHeight has to run first. Example: first visible position 0 and header top at 40 px
     * puts the float at 40..40+floatHeight. Once the header top reaches 0 or less, or the header
     * is not VISIBLE, the float goes to 0.
     */
    public void updateFloatLayout() {
        if (floatView == null) {
            return;
        }
        if (listView != null) {
            int headerTop = headerView.getTop();
            int floatTop = 0;
            // The float may track the header's top only while the first visible position is 0 or
            // 1; further down floatTop stays 0.
            if (listView.getFirstVisiblePosition() <= 1) {
                floatTop = headerTop;
                int floatState = headerView.getVisibility();
                // 表头可见且位于顶部以下时跟随表头，否则固定在顶部
                if (floatTop <= 0 || floatState != View.VISIBLE) {
                    // Returns without calling layout when the float already sits at the top, so
                    // repeated passes at the top do no work.
                    if (floatView.getTop() == 0) {
                        return;
                    }
                    floatTop = 0;
                }
            }

            floatView.layout(0, floatTop, getWidth(), floatTop + floatHeight);
        }

        if (recyclerView != null) {
            int headerTop = headerView.getTop();
            int floatTop = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager offers findFirstVisibleItemPosition; with any other
            // manager, or none, the method returns and the float keeps its last position.
            if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.findFirstVisibleItemPosition() <= 1) {
                floatTop = headerTop;
                int floatState = headerView.getVisibility();
                if (floatTop <= 0 || floatState != View.VISIBLE) {
                    if (floatView.getTop() == 0) {
                        return;
                    }
                    floatTop = 0;
                }
            }

            floatView.layout(0, floatTop, getWidth(), floatTop + floatHeight);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with unregister in onDetachedFromWindow, so events reach the view only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // 查找ListView或RecyclerView
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
                break;
            } else if (child instanceof RecyclerView) {
                recyclerView = (RecyclerView) child;
                break;
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super has laid out the children, so this position overrides whatever
        // RelativeLayout gave the float.
        updateFloatLayout();
    }

    @Subscribe
    public void onScrollListView(ContextHolder event) {
        // Compares contexts by identity, so only events from this view's own context trigger a
        // relayout, and onLayout then moves the float.
        if (event.getContext() == getContext()) {
            requestLayout();
        }
    }

    /**
     * Each call makes a new white header row with the float's height. It is added to listView
     * only, and only if inflation found one; with a RecyclerView the row is created but not added
     * here.
     */
    public void setFloatHeight(int height) {
        floatHeight = height;
        headerView = new View(getContext());
        headerView.setBackgroundColor(Color.WHITE);

        if (listView != null) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            headerView.setLayoutParams(layoutParams);
            listView.addHeaderView(headerView);
        }
    }

    public void setFloatView(View floatView) {
        this.floatView = floatView;
        // Added last, so the float draws above the list child.
        addView(floatView);
    }
}
