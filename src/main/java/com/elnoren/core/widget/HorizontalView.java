/*
 * Shows adapter items as one horizontal row. onMeasureChildren fetches a view from the adapter for
 * each visible index, reusing the child already at that index when it can, and measures it with a
 * fixed column width. onLayoutChildren then places the attached children left to right at the top
 * edge. Measuring must run first, because layout reads the measured width and height of the first
 * child.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class HorizontalView extends AbsAdapterView<Adapter> {
    public HorizontalView(Context context) {
        super(context);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayoutChildren() {
        // With an empty adapter it returns before touching any child, so children left from an
        // earlier pass keep their old positions.
        int childNum = getItemCount();
        if (childNum == 0) {
            return;
        }
        // From here on the count is the attached children, which onMeasureChildren limits to
        // numColumns, rather than the adapter's item count.
        childNum = getChildCount();
        if (childNum > 0) {
            View child = getChildAt(0);
            // Every child gets the first child's measured width and height. For example, with
            // padding 10, itemSpacing 8, horizontalSpacing 4 and width 100, the first child's left
            // edge is 8/2+10=14 and the second's is 14+4+8+100=126.
            int cl = itemSpacing / 2 + getPaddingLeft();
            int itemW = child.getMeasuredWidth();
            int measuredHeight = child.getMeasuredHeight();
            child.layout(cl, 0, cl + itemW, measuredHeight);
            for (int i = 1; i < childNum; i++) {
                child = getChildAt(i);
                cl = cl + horizontalSpacing + itemSpacing + itemW;
                child.layout(cl, 0, cl + itemW, measuredHeight);
            }
        }
    }

    @Override
    public void onMeasureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int childNum = getItemCount();
        if (childNum <= 0) {
            return;
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only the first numColumns items get views; later adapter items are never fetched or
        // added.
        if (childNum > numColumns) {
            childNum = numColumns;
        }
        for (int index = 0; index < childNum; ++index) {
            View child = getChildAt(index);
            // No child exists yet at this index, so the adapter creates one with a null
            // convertView. It is measured before addViewInLayout, which adds it without a fresh
            // layout request.
            if (child == null) {//第一次计算
                child = adapter.getView(index, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = generateDefaultLayoutParams();
                    child.setLayoutParams(params);
                }
                // OR-ing the mode bits of the parent's width spec with columnWidth builds a width
                // spec whose size is columnWidth.
                measureChild(child, widthMode | columnWidth, heightMeasureSpec);

                addViewInLayout(child, index, params, true);
            } else {//非第一次测量，可能有重用，所以不需要再次create一个View
                // The existing child is passed as convertView. If the adapter returns a different
                // view, the old one is dropped and the new one is measured and added at the same
                // index.
                View newView = adapter.getView(index, child, this);
                if (newView != child) {
                    removeDetachedView(child, false);
                    removeViewInLayout(child);
                    measureChild(newView, widthMode | columnWidth, heightMeasureSpec);
                    ViewGroup.LayoutParams params = newView.getLayoutParams();
                    if (params == null) {
                        params = generateDefaultLayoutParams();
                        newView.setLayoutParams(params);
                    }
                    addViewInLayout(newView, index, params, true);
                } else {
                    measureChild(child, widthMode | columnWidth, heightMeasureSpec);
                }
            }
        }
    }
}
