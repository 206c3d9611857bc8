/*
 * Adds a fixed gap after each RecyclerView item and paints that gap in one color. The gap goes to
 * the right in horizontally scrolling layouts and below the item otherwise. getItemOffsets records
 * the direction that onDraw then reads, so drawing follows the most recent layout pass.
 */
package com.elnoren.reader.pdz.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recyclerview 分割线
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {
    
    public int dividerSize;
    // 布局是否横向滑动
    public boolean horizontal;
    /**
     * When false, the last attached child gets no painted divider, though its gap is still
     * reserved.
     */
    public boolean drawLast;
    public Paint paint;
    
    public RvDividerItemDecoration(int color, int dividerSize) {
        this(color, dividerSize, false);
    }
    
    public RvDividerItemDecoration(int color, int dividerSize, boolean drawLast) {
        this.dividerSize = dividerSize;
        this.drawLast = drawLast;
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true); // 抗锯齿
    }
    
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager != null) {
            // With no layout manager, this block is skipped, so no gap is added and the direction
            // keeps its previous value.
            horizontal = manager.canScrollHorizontally();
            if (horizontal) {
                outRect.right += dividerSize;
            } else {
                outRect.bottom += dividerSize;
            }
        }
    }
    
    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Rect rect = new Rect();
        // 所有的孩子节点
        int childCount = parent.getChildCount();
        // Skips the last attached child, which is not necessarily the adapter's last item. For
        // example, 5 visible children draw 4 dividers, and with no children the count becomes −1
        // and nothing is drawn.
        if (!drawLast) childCount--;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Each divider spans the parent between its padding edges and starts right at the
            // child's right or bottom edge.
            if (horizontal) {
                rect.left = child.getRight();
                rect.right = rect.left + dividerSize;
                rect.top = parent.getPaddingTop();
                rect.bottom = parent.getHeight() - parent.getPaddingBottom();
            } else {
                rect.left = parent.getPaddingLeft();
                rect.right = parent.getWidth() - parent.getPaddingRight();
                rect.top = child.getBottom();
                rect.bottom = rect.top + dividerSize;
            }
            c.drawRect(rect, paint);
        }
    }
    
    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
    
}
