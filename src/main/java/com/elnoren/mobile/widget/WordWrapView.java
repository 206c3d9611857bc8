/*
 * A flow layout that places children left to right, wraps when the running right edge passes the
 * width, and keeps at most two lines. In MODE_WRAP, onMeasure pads and measures each child
 * unconstrained and tracks the lines. When a child would start a third line, onMeasure removes it
 * and every later child, then requests layout. onLayout repeats the same wrap arithmetic on the
 * remaining children to place them. In other modes the height is zero and nothing is laid out.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.util.DimensionUtils;

/**
 * 自定义控件, 此控件支持自动换行, 每个item之间都有间距, 最多显示两行, 超出的item会被移除
 */
public class WordWrapView extends ViewGroup {

    /**
     * Only MODE_WRAP is acted on by measure and layout.
     */
    public static final int MODE_WRAP = 0; //WordWrapView
    public static final int MODE_SCROLL = 1;// ScrollWordWrapView
    public static final int MODE_FIXED = 2;

    public int paddingHor = 10;
    public int paddingVertical = 5;
    public int startMargin = 15;
    public int mode = MODE_WRAP;

    public int textMargin = 10;   //item之间的间距


    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converted dp values replace the field initializers.
        paddingHor = (int) DimensionUtils.dpToPx(context, 12); //12
        paddingVertical = (int) DimensionUtils.dpToPx(context, 5.5f); //5.5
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

                // The first child has no leading margin here, matching onMeasure, so the two
                // wrap at the same points.
                if (i == 0) {
                    lastChildRight += childWidth;
                } else {
                    lastChildRight += childWidth + textMargin;
                }

                if (lastChildRight > width) {//换行
                    line++;
                    lastChildRight = startMargin + childWidth;
                }
                lastChildBottom = line * (childHeight + textMargin); //行 * 每一行的高度

                childView.layout(lastChildRight - childWidth, lastChildBottom - childHeight, lastChildRight, lastChildBottom);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lastChildRight = startMargin;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        View childView; //当前处理的View
        int childWidth;
        int line = 1; //有多少行
        int totalHeight = 0;
        int deleteIndex = -1;

        if (mode == MODE_WRAP) {
            for (int i = 0; i < count; i++) {
                childView = getChildAt(i);

                if (childView == null) continue;
                // The padding is reapplied to every child on each measure, overriding any padding
                // the child had.
                childView.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
                //测量这个子view, 0 表示不限制它的宽和高
                childView.measure(0, 0);
                //测量后的结果子view可以调用它getmeasurewidth和 get measurehight
                childWidth = childView.getMeasuredWidth();  //具体是宽度
                int childHeight = childView.getMeasuredHeight();

                lastChildRight = lastChildRight + childWidth + (i == 0 ? 0 : textMargin);
                if (lastChildRight > width) {//换行
                    line++;
                    lastChildRight = startMargin + childWidth;
                }
                // A third line marks this child as the first to remove; the loop stops, so later
                // children are not measured.
                if (line > 2) { //最多两行
                    deleteIndex = i;
                    break;
                }
                // Uses the height of the latest kept child, so the layout assumes children of
                // equal height.
                totalHeight = line * (childHeight + textMargin); //行 * (每一行的高度 + 间距)
            }

        }

        if (deleteIndex != -1) {
            // Removes this child and everything after it from the layout for good, then requests
            // another layout pass so positions follow the shorter list.
            removeViews(deleteIndex, getChildCount() - deleteIndex); //从这个Index开始全部删除
            requestLayout();
        }
        // The width is always the spec size, whatever the mode.
        setMeasuredDimension(width, totalHeight);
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
