/*
 * A RelativeLayout that takes its side length from the width it is given and forces its height to
 * match, so it always lays out as a square.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Lays out as a square whose side is the measured width
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass only records default sizes so getMeasuredWidth can be read; with a
        // default of 0, an UNSPECIFIED width gives a zero-sized square.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );
        int childWidth = getMeasuredWidth();
        getMeasuredHeight();
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
                MeasureSpec.EXACTLY);
        // Passing the same EXACTLY spec as height replaces the parent's height limit, so children
        // are measured in a width-by-width box.
        super.onMeasure(childWidthMeasureSpec, childWidthMeasureSpec);
    }
}
