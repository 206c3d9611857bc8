/*
 * A flow layout in which each row is as tall as its tallest child and shorter children are centred
 * vertically in their row. In MODE_WRAP, onMeasure pads and measures every child unconstrained,
 * wraps when the running right edge passes the width, and records one height per row in
 * rowHeights. The measured height is the sum of the row heights plus textMargin between rows.
 * onLayout replays the same wrap decisions and reads rowHeights, so it needs onMeasure to have run
 * first on the same children. No children are removed.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件, 此控件支持自动换行, 每个item之间都有间距, 每一行的高度取该行最高的item
 */
public class WordWrapView2 extends ViewGroup {

    public static final int MODE_WRAP = 0; //WordWrapView
    public static final int MODE_SINGLE = 1;// ScrollWordWrapView

    public int paddingHor = 10;
    public int paddingVertical = 5;
    public int startMargin = 15;
    public int mode = MODE_WRAP;

    public int textMargin = 10;   //item之间的间距
    /**
     * Cleared at the start of every measure and filled with one entry per row, in order.
     */
    public List<Integer> rowHeights = new ArrayList<>();


    public WordWrapView2(Context context) {
        this(context, null);
    }

    public WordWrapView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        paddingHor = (int) DimensionUtils.dpToPx(context, 10);
        paddingVertical = (int) DimensionUtils.dpToPx(context, 5f);
        startMargin = (int) DimensionUtils.dpToPx(context, 10);
        textMargin = (int) DimensionUtils.dpToPx(context, 10);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        int width = right - left;

        if (mode == MODE_WRAP) {
            int line = 1; //有多少行
            int lastChildBottom;
            int lastChildRight = startMargin;
            View childView; //当前处理的View
            int childWidth;
            int childHeight;
            for (int i = 0; i < count; i++) {
                childView = getChildAt(i);

                childWidth = childView.getMeasuredWidth();
                childHeight = childView.getMeasuredHeight();

                if (i == 0) {
                    lastChildRight += childWidth;
                } else {
                    lastChildRight += childWidth + textMargin;
                }

                if (i > 0 && lastChildRight > width) {//换行
                    line++;
                    lastChildRight = startMargin + childWidth;
                }
                // The bottom of the current row is the sum of the row heights up to it plus the
                // margins between them. With rows of 30 and 40 and a margin of 10, row 2 ends at
                // 30 + 10 + 40 = 80.
                lastChildBottom = 0; //行 * 每一行的高度 + 间距
                for (int j = 0; j < line; j++) {
                    lastChildBottom += rowHeights.get(j); //每一行的高度
                    if (j < line - 1) { //不是最后一行 添加间距
                        lastChildBottom += textMargin;
                    }
                }

                // Centres the child in its row. A child 30 tall in a row 40 tall gets an adjust of
                // 5, so it sits at 45..75 within a row spanning 40..80.
                int adjust = (rowHeights.get(line - 1) - childHeight) / 2; //调整距离

                childView.layout(lastChildRight - childWidth, lastChildBottom - childHeight - adjust, lastChildRight, lastChildBottom - adjust);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rowHeights.clear();

        int lastChildRight = startMargin;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        View childView; //当前处理的View
        int childWidth;
        int totalHeight = 0;

        if (mode == MODE_WRAP) {
            int lineMaxHeight = 0; //当前行的最高高度

            for (int i = 0; i < count; i++) {
                childView = getChildAt(i);
                childView.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
                //测量这个子view, 0 表示不限制它的宽和高
                childView.measure(0, 0);
                //测量后的结果子view可以调用它getmeasurewidth和 get measurehight
                childWidth = childView.getMeasuredWidth();  //具体是宽度
                int childHeight = childView.getMeasuredHeight();    //具体是高度

                // Margins sit between children, so the first child adds none when deciding to
                // wrap.
                if (i == 0) {
                    lastChildRight += childWidth;
                } else {
                    lastChildRight = lastChildRight + childWidth + textMargin;
                }
                // On a wrap, the previous row's tallest height is saved first; the current child
                // then starts the new row and is counted in its maximum.
                if (i > 0 && lastChildRight > width) {//换行
                    rowHeights.add(lineMaxHeight);
                    lastChildRight = startMargin + childWidth;
                    lineMaxHeight = 0;
                }
                if (childHeight > lineMaxHeight) {
                    lineMaxHeight = childHeight;
                }

            }
            // Adds the final row. With no children in MODE_WRAP this adds a single 0 entry.
            rowHeights.add(lineMaxHeight);
        }

        // Rows of 30 and 40 with a margin of 10 total 90; after the trailing margin is dropped
        // below, the height is 80.
        for (Integer rowHeight : rowHeights) { //叠加总的高度(行高 + 间距)
            totalHeight += rowHeight + textMargin;
        }

        // Drops the margin after the last row; with no rows the height is zero.
        setMeasuredDimension(width, rowHeights.isEmpty() ? 0 : totalHeight - textMargin);
    }

    /**
     * Values are in pixels. The setters do not request layout; the values take effect on the next
     * measure.
     */
    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }
}
