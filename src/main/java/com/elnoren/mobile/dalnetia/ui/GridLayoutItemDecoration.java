/*
 * Draws a divider drawable below and to the right of each visible RecyclerView child, and reserves
 * space for it. getItemOffsets gives every item a bottom gap of the divider's height and sets side
 * gaps by column, giving outer columns an extra 2 dp on their outer edge. It handles
 * GridLayoutManager and StaggeredGridLayoutManager. onDraw then paints the horizontal strips and
 * then the vertical ones, both sized from the same drawable's intrinsic width and height.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elnoren.android.util.DimensionUtils;

public class GridLayoutItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic height sets the bottom gap and horizontal strip thickness, and its intrinsic
     * width sets the side gaps and vertical strip width.
     */
    public Drawable divider;
    public Context context;

    public GridLayoutItemDecoration(Context context, int drawableRescourseId) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, drawableRescourseId);
    }

    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params
                    = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip runs from the child's left margin edge to one divider width past its right
            // margin, so it also covers the corner where the vertical strip meets it.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight()
                    + divider.getIntrinsicWidth() + params.rightMargin;
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public final void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params
                    = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip spans the child's height including its top and bottom margins, starting
            // just past the right margin.
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Set before the early returns, so position 0 and items without a position still get the
        // bottom gap.
        outRect.bottom = divider.getIntrinsicHeight();

        StaggeredGridLayoutManager.LayoutParams layoutParams = null;

        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The first item gets only the bottom gap, with no side gaps.
        if (position == 0) {
            return;
        }

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            layoutManager.getSpanSizeLookup().getSpanSize(position);
            int spanIndex = layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);

            // Inner gutters get half the divider width on each side, so two neighbours add up to
            // one full width. For a divider 10 px wide with 2 dp at 6 px in 3 spans, span 0 gets
            // left 16 and right 5, span 1 gets 5 and 5, and span 2 gets 5 and 16. With a single
            // span, index 0 also equals spanCount - 1, so this first branch applies.
            if (spanIndex == spanCount - 1) {
                outRect.left = (divider.getIntrinsicWidth()) / 2;
                outRect.right = (int) (divider.getIntrinsicWidth() + DimensionUtils.dpToPx(context, 2));
            } else if (spanIndex == 0){
                outRect.left = (int) (divider.getIntrinsicWidth() + DimensionUtils.dpToPx(context, 2));
                outRect.right = (divider.getIntrinsicWidth()) / 2;
            }else {
                outRect.left = (divider.getIntrinsicWidth()) / 2;
                outRect.right = (divider.getIntrinsicWidth()) / 2;
            }

        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
            // A staggered layout gives no lookup, so the span index comes from the view's own
            // layout params.
            layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
            int spanCount = layoutManager.getSpanCount();

            int spanIndex = layoutParams.getSpanIndex();

            if (spanIndex == spanCount - 1) {
                outRect.left = (divider.getIntrinsicWidth()) / 2;
                outRect.right = (int) (divider.getIntrinsicWidth() + DimensionUtils.dpToPx(context, 2));
            } else if (spanIndex == 0){
                outRect.left = (int) (divider.getIntrinsicWidth() + DimensionUtils.dpToPx(context, 2));
                outRect.right = (divider.getIntrinsicWidth()) / 2;
            }else {
                outRect.left = (divider.getIntrinsicWidth()) / 2;
                outRect.right = (divider.getIntrinsicWidth()) / 2;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints beneath the item views, so the strips fill only the reserved gaps around
        // each child.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

}
