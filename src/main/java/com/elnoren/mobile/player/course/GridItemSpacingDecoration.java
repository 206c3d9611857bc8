/*
 * Gives each grid cell offsets so columns get even horizontal gaps and rows get vertical gaps;
 * rowSpacing sets the left and right offsets and columnSpacing sets top and bottom. includeEdge
 * chooses whether the outer edges get spacing too.
 */
package com.elnoren.mobile.player.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;
    public boolean includeEdge;

    public GridItemSpacingDecoration(int spanCount, int rowSpacing, int columnSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);//项位置
        int column = position % spanCount;//项在第几列
        if (includeEdge) {
            // With spanCount 3 and rowSpacing 30, columns get left/right of 30/10, 20/20 and
            // 10/30, so every gap and both edges come to 30.
            outRect.left = rowSpacing - column * rowSpacing / spanCount;
            outRect.right = (column + 1) * rowSpacing / spanCount;
            if (position < spanCount) {
                outRect.top = columnSpacing;//第一排顶边间距
            }
            outRect.bottom = columnSpacing;//所有的底边间距
        } else {
            // With spanCount 3 and rowSpacing 30, columns get 0/20, 10/10 and 20/0: inner gaps of
            // 30 and no outer edge.
            outRect.left = column * rowSpacing / spanCount;
            outRect.right = rowSpacing - (column + 1) * rowSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = columnSpacing;//第一排无顶边间距
            }
        }

    }
}
