/*
 * Item decoration that leaves size pixels after every item and paints the divider drawable into
 * that gap. The gap is below each item when orientation is VERTICAL and to its right otherwise.
 * getItemOffsets reserves the space, and onDraw then fills it for each child currently attached.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws divider between the items of a list laid out in orientation (LinearLayoutManager):
 * below each item of a vertical list, right of each item of a horizontal one, size pixels thick.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    public final int orientation;
    public final int size;
    public final Drawable divider;

    public RecycleViewDivider(Context context, int orientation, int size, Drawable divider) {
        this.orientation = orientation;
        this.size = size;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than VERTICAL is laid out as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Space goes after every item, the last one included.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, the gap from getItemOffsets stays but nothing is painted.
        if (divider == null) return;
        // Only children attached to the RecyclerView now are drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the item's bottom margin; for example, bottom 100,
                // margin 4 and size 2 give bounds from 104 to 106, spanning the parent's width
                // inside its padding.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                // Same rule across: starts right of the item's right margin and spans the parent's
                // height inside its padding.
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
