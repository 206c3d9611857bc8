/*
 * Draws a one-pixel separator under every course row except the last. getItemOffsets reserves the
 * pixel below each such row, and onDraw paints it in that gap, from a 15dp left inset to the
 * list's right padding edge. Both methods use the same position check, so the reserved space and
 * the drawn line match.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.util.DimensionUtils;

/**
 * The line between two rows of the course list: one pixel below each row but the last, inset
 * from the left by the row's cover so it runs under the course's name.
 */
public class CourseListItemDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int insetLeft;
    /**
     * Measured in pixels, not dp, so the line stays one physical pixel on any density.
     */
    public final int height = 1;

    public CourseListItemDecoration(Context context) {
        paint.setColor(0xFFE5E5E5);
        insetLeft = (int) DimensionUtils.dpToPx(context, 15);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows being removed report NO_POSITION and get no gap. With 5 items, for example,
        // positions 0 to 3 get the pixel and position 4 does not.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The line fills the pixel reserved below the child, from its bottom to its bottom
            // plus height.
            int top = child.getBottom();
            c.drawRect(parent.getPaddingLeft() + insetLeft, top, right, top + height, paint);
        }
    }
}
