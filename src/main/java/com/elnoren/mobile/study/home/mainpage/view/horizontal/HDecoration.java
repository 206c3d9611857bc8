package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal home list: the first item starts after leftPadding, items stand innerSpace apart
 * and the last one ends rightPadding before the edge (all in pixels).
 */
public class HDecoration extends RecyclerView.ItemDecoration {
    private final int leftPadding;
    private final int innerSpace;
    private final int rightPadding;

    public HDecoration(int leftPadding, int innerSpace, int rightPadding) {
        this.leftPadding = leftPadding;
        this.innerSpace = innerSpace;
        this.rightPadding = rightPadding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        outRect.left = position == 0 ? leftPadding : innerSpace;
        outRect.right = position == count - 1 ? rightPadding : 0;
    }
}
