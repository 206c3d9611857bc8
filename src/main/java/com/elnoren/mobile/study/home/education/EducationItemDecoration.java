/*
 * Adds grid spacing around items of view type 0 when the list uses a GridLayoutManager. Other view
 * types and other layout managers get no offsets. Horizontal gaps depend on which of three columns
 * an item falls in, and every spaced item gets the same bottom gap.
 */
package com.elnoren.mobile.study.home.education;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EducationItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int rowSpacing;
    public int columnSpacing;


    public EducationItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.spanCount = spanCount;
        this.rowSpacing = rowSpacing;
        this.columnSpacing = columnSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter().getItemViewType(position) != 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // position is reused here to hold the column index within spanCount. With
            // columnSpacing 15, column 0 gets left 15 and right 0, column 1 gets 15 on both sides,
            // and any other index gets left 0 and right 15.
            position = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
            if (position == 0) {//第一列
                outRect.left = columnSpacing;
                outRect.right = 0;
            } else if (position == 1) {//第二列
                outRect.right = outRect.left = columnSpacing;
            } else {//第三列
                outRect.left = 0;
                outRect.right = columnSpacing;
            }
            outRect.bottom = rowSpacing;
        }
    }
}
