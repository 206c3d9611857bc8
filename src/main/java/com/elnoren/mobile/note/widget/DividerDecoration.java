/*
 * Reserves space after each child in getItemOffsets and paints the divider into that space in
 * onDraw, one child at a time. Both methods read the same orientation and size, so the painted
 * strip falls in the gap that was reserved. The margins only shorten the strip across the list;
 * they do not move it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the items of a PowerfulRecyclerView: a colour or a drawable, size pixels
 * thick, below each item of a vertical list (right of each item of a horizontal one), inset by the
 * left and right margins.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public final int orientation;
    public final Drawable divider;
    public final int size;
    public final int marginLeft;
    public final int marginRight;

    public DividerDecoration(Context context, int orientation, int color, int size, int marginLeft, int marginRight) {
        this(context, orientation, new ColorDrawable(color), size, marginLeft, marginRight);
    }

    public DividerDecoration(Context context, int orientation, Drawable divider, int size, int marginLeft, int marginRight) {
        this.orientation = orientation;
        this.divider = divider;
        this.size = size;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Any orientation other than RecyclerView.HORIZONTAL is handled as vertical, here and in
        // onDraw.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, size, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Nothing is drawn when the drawable is null or the size is not positive, but
        // getItemOffsets still reserves the size.
        if (divider == null || size <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == RecyclerView.HORIZONTAL) {
                int left = child.getRight();
                // In a horizontal list the margins apply top and bottom: marginLeft counts from
                // the top padding and marginRight from the bottom. Example: height 100, no
                // padding, margins 10 and 5 give a strip from y 10 to 95.
                divider.setBounds(left, parent.getPaddingTop() + marginLeft, left + size,
                        parent.getHeight() - parent.getPaddingBottom() - marginRight);
            } else {
                // The strip starts at the child's bottom edge and runs size pixels down. Example:
                // a bottom of 200 and a size of 2 fill y 200 to 202.
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + size);
            }
            divider.draw(canvas);
        }
    }
}
