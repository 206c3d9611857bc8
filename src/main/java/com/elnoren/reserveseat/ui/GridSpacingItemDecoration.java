/*
 * Item decoration that splits a fixed spacing among the columns of a grid so each column keeps the
 * same width; with includeEdge the outer sides, the top row and every bottom get spacing, without
 * it only inner gaps and rows after the first do.
 */
package com.elnoren.reserveseat.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// 用于设置网格布局中各个项目之间的间距
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;// 网格布局的列数
        this.spacing = spacing;// 项目之间的间距大小
        this.includeEdge = includeEdge; // 是否包含边缘间距
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;// 当前项目所在的列数
        if (includeEdge) {
            // 为网格中的每个项目设置左、右、上、下间距
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) { // 如果是第一行的项目，设置上方间距
                outRect.top = spacing;
            }
            outRect.bottom = spacing;// 所有项目设置下方间距
        } else {
            // 为网格中的每个项目设置左、右、上间距
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {// 如果不是第一行的项目，设置上方间距
                outRect.top = spacing;
            }
        }
    }
}
