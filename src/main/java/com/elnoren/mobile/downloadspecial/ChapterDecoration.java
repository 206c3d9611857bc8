/*
 * An item decoration that paints a solid bar, size pixels thick and in the paint colour, just past
 * each visible child. In HORIZONTAL mode, the default, the bar lies under each child and spans the
 * list's padded width; any other orientation draws a bar to the right of each child, spanning the
 * padded height. It draws in onDrawOver, so the bars appear over item content, and it does not
 * override getItemOffsets, so no space is reserved for them.
 */
package com.elnoren.mobile.downloadspecial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分隔线
 */
public class ChapterDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * Any value other than HORIZONTAL is drawn as vertical bars.
     */
    public int orientation;

    public int color;
    /**
     * Thickness in pixels; while it is 0 the rectangles have no height or width and nothing shows.
     */
    public int size;

    public Paint paint;

    public ChapterDecoration() {

        this(HORIZONTAL);
    }

    public ChapterDecoration(int orientation) {
        this.orientation = orientation;
        paint = new Paint();
    }

    /**
     * The colour reaches the paint only through this setter; the paint keeps its own default until
     * then.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();

        for (int i = 0; i < childSize; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) childView.getLayoutParams();
            // A child with bottom 300, bottomMargin 8 and size 2 gets a bar from y 308 to 310.
            int top = childView.getBottom() + layoutParams.bottomMargin;
            int bottom = top + size;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    public final void drawVertical(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childSize = parent.getChildCount();


        for (int i = 0; i < childSize; i++) {
            View childView = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams =
                    (RecyclerView.LayoutParams) childView.getLayoutParams();
            // A child with right 400, rightMargin 4 and size 2 gets a bar from x 404 to 406.
            int left = childView.getRight() + layoutParams.rightMargin;
            int right = left + size;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }
}
