/*
 * Item decoration that sets spacing for a grid RecyclerView from each child's adapter position.
 * The first item gets no offsets. Every other item gets 12dp above it and a 3dp and 12dp pair on
 * its sides, whose order depends on position % spanCount. The last item also gets 12dp below.
 * Example with spanCount 2: position 2 gets left 3dp, right 12dp, and position 3 gets left 12dp,
 * right 3dp.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private Context context;
    /**
     * Refreshed from the adapter on each call, so the last-item check follows the current data.
     */
    private int itemCount = 0;

    public GridSpacingItemDecoration(Context context, int spanCount) {
        this.context = context;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        itemCount = parent.getAdapter().getItemCount();

        if (position == 0) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = 0;
        } else {
            // Positions that divide evenly by spanCount get the small gap on the left, the others
            // on the right; position 0 never reaches this branch.
            if (position % spanCount == 0) {
                outRect.left = (int) DimensionUtils.dpToPx(context, 3f);
                outRect.right = (int) DimensionUtils.dpToPx(context, 12f);
                outRect.top = (int) DimensionUtils.dpToPx(context, 12f);
            } else {
                outRect.left = (int) DimensionUtils.dpToPx(context, 12f);
                outRect.right = (int) DimensionUtils.dpToPx(context, 3f);
                outRect.top = (int) DimensionUtils.dpToPx(context, 12f);
            }
        }

        // Applied after the branches above, so a single-item list still gives position 0 a 12dp
        // bottom gap.
        if (position == itemCount - 1) {
            outRect.bottom = (int) DimensionUtils.dpToPx(context, 12f);
        }
    }
}
