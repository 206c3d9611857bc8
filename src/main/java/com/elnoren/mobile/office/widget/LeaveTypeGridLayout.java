/*
 * Lays out child views in a grid with a fixed number of columns and equal cells, and fills it with
 * one inflated item per leave type entry. bindData rebuilds the children and requests layout.
 * onMeasure runs measureGrid, which sizes the cells, stores each child's grid position in its
 * leftMargin/topMargin and sets this view's own size. onLayout then places each child at those
 * stored offsets using the shared cell size. setColumns must give a value above zero before any
 * measure pass with children, because the row count and cell width divide by it.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveTypeBean;
import com.elnoren.mobile.util.CollectionUtils;

import app.common.TypeColors;

import java.util.List;

public class LeaveTypeGridLayout extends LinearLayout {

    /**
     * Set in initSpacing to 41dp converted to pixels, whereas horizontalSpacing below stays 41 raw
     * pixels at any density.
     */
    public int verticalSpacing;//竖向间距
    public int columns;//列数
    /**
     * Cell size shared by measureGrid and onLayout; every child is laid out at exactly this width
     * and height, whatever its own measured size.
     */
    public int itemWidth;
    public int itemHeight;
    public final int horizontalSpacing = 41;//横向间距

    public LeaveTypeGridLayout(Context context) {
        this(context, null);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeaveTypeGridLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpacing(attrs);
    }

    /**
     * Only derives the row gap from screen density, so density 3 gives 123 px.
     */
    public final void initSpacing(AttributeSet attrs) {
        verticalSpacing = (int) (41 * getResources().getDisplayMetrics().density);
    }

    /**
     * Measures children with UNSPECIFIED specs so each reports its natural size, then derives the
     * cell size, grid positions and this view's dimensions from them.
     */
    public final void measureGrid(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int actualWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int actualHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(actualWidth, View.MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(actualHeight, MeasureSpec.UNSPECIFIED);
        measureChildren(childWidthMeasureSpec, childHeightMeasureSpec);
        int childCount = getChildCount();//子控件个数
        // With no children, only the dimensions set by super.onMeasure remain.
        if (childCount <= 0) {
            return;
        }
        //得到行数
        int rows = childCount % columns == 0 ? childCount / columns : (childCount / columns) + 1;
        //得到单个控件的宽度
        if (widthMode == View.MeasureSpec.AT_MOST) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                itemWidth = Math.max(itemWidth, childAt.getMeasuredWidth());
            }
        } else if (widthMode == MeasureSpec.EXACTLY) {
            itemWidth = (actualWidth - horizontalSpacing * (columns - 1)) / columns;
        }
        // Uses the tallest child so every row has the same height; like the AT_MOST width, it is
        // never reset, so it can only grow across passes.
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            itemHeight = Math.max(itemHeight, childAt.getMeasuredHeight());//单个控件的最高高度，减少同排控件的高度差值
        }
        // Margins are reused as absolute grid offsets that onLayout reads back: with itemWidth
        // 219, child 5 in 4 columns lands in column 1 at left 260 and in row 1.
        for (int i = 0; i < childCount; i++) {
            LayoutParams layoutParams = (LayoutParams) getChildAt(i).getLayoutParams();
            layoutParams.leftMargin = (itemWidth + horizontalSpacing) * (i % columns);
            layoutParams.topMargin = i / columns * (itemHeight + verticalSpacing);
        }
        int measuredWidth = 0;
        // With fewer children than columns, the width covers only the filled columns.
        if (childCount < columns) {
            measuredWidth = itemWidth * childCount + horizontalSpacing * (childCount - 1);
        } else {
            measuredWidth = itemWidth * columns + horizontalSpacing * (columns - 1);
        }
        int measuredHeight = itemHeight * rows + verticalSpacing * (rows - 1);
        // AT_MOST reports the grid's own width; EXACTLY and UNSPECIFIED keep the width that was
        // offered.
        if (widthMode == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            this.setMeasuredDimension(actualWidth, measuredHeight);
        }
    }

    public LeaveTypeGridLayout setColumns(int column) {
        this.columns = column;
        return this;
    }

    /**
     * Replaces all children with one item per entry; a null or empty list leaves the grid empty.
     */
    public void bindData(List<LeaveTypeBean> dataList, int type) {
        removeAllViews();
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            LeaveTypeBean bean = dataList.get(i);
            View view = View.inflate(getContext(), R.layout.item_leave_type_info, null);
            TextView typeTv = view.findViewById(R.id.typeTv);
            TextView numberTv = view.findViewById(R.id.numberTv);
            String typeText = bean.getTname();
            // The number's text colour is chosen by the type name through TypeColors.
            numberTv.setTextColor(TypeColors.getColor(typeText));
            typeTv.setText(typeText);
            // type 0 shows the count and type 1 the duration; any other value leaves numberTv with
            // the text from its layout.
            if (type == 0) {
                numberTv.setText(String.valueOf(bean.getNumber()));
            } else if (type == 1) {
                numberTv.setText(String.valueOf(bean.getDuration()));
            }
            addView(view);
        }
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
            int childLeft = layoutParams.leftMargin;
            int childTop = layoutParams.topMargin;
            int childRight = childLeft + itemWidth;
            int childBottom = childTop + itemHeight;
            childAt.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so LinearLayout completes its own pass; measureGrid then
        // replaces the measured size whenever there are children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measureGrid(widthMeasureSpec, heightMeasureSpec);
    }
}
