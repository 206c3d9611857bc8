/*
 * A RecyclerView whose layout manager and divider are set up from XML attributes read once in the
 * three-argument constructor. The constructor stores colour, size, optional drawable, margins,
 * column count, orientation and the stagger flag in public fields, then calls setupLayoutManager
 * and, for a positive divider size, addDivider. Both methods read those fields, so changing a
 * field later takes effect only if the matching method runs again. The hasMoreData flag, true by
 * default, is only stored and returned here.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

/**
 * 支持网格、瀑布流布局及分割线配置的 RecyclerView
 */
public class PowerfulRecyclerView extends RecyclerView {

    public Context context;

    public int dividerColor;
    public int dividerSize = 1;

    public boolean useStaggerLayout;
    public int numColumns = 1;

    public int orientation = LinearLayoutManager.VERTICAL;
    public int dividerMarginLeft;
    public int dividerMarginRight;
    public Drawable dividerDrawable;//使用图片设置divider

    public Drawable placeholderDrawable;

    public RecyclerView.LayoutManager layoutManager;
    public DividerDecoration dividerDecoration;

    public boolean hasMoreData = true;//是否还有更多数据

    public PowerfulRecyclerView(Context context) {
        this(context, null);
    }

    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors pass null attrs. The current field values, such as numColumns = 1 and
     * VERTICAL, are the fallbacks for the stagger, column and orientation lookups.
     */
    public PowerfulRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerfulRecyclerView);

        dividerColor = typedArray.getColor(R.styleable.PowerfulRecyclerView_dividerColor, Color.parseColor("#ffd8d8d8"));
        dividerSize = typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_dividerSize, (int) DimensionUtils.dpToPx(context,0));
        dividerDrawable = typedArray.getDrawable(R.styleable.PowerfulRecyclerView_dividerDrawable);

        useStaggerLayout = typedArray.getBoolean(R.styleable.PowerfulRecyclerView_useStaggerLayout, useStaggerLayout);
        numColumns = typedArray.getInt(R.styleable.PowerfulRecyclerView_numColumns, numColumns);

        orientation = typedArray.getInt(R.styleable.PowerfulRecyclerView_rvOrientation, orientation);

        dividerMarginLeft = typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_dividerMarginLeft, 0);
        dividerMarginRight = typedArray.getDimensionPixelSize(R.styleable.PowerfulRecyclerView_dividerMarginRight, 0);

        // The TypedArray is released before the setup calls, which read only the fields.
        typedArray.recycle();
        setupLayoutManager();
        // The decoration is added only when dividerSize resolves to a positive pixel size. The
        // colour and margins alone never produce one.
        if (dividerSize > 0) {
            addDivider();
        }
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

     public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    /**
     * A set dividerDrawable takes priority over dividerColor. Each call adds one more decoration
     * and keeps any earlier one, so calling it twice stacks dividers.
     */
    public final void addDivider() {
        if (dividerDrawable == null) {
            dividerDecoration = new DividerDecoration(context, orientation, dividerColor, dividerSize, dividerMarginLeft, dividerMarginRight);
        } else {
            dividerDecoration = new DividerDecoration(context, orientation, dividerDrawable, dividerSize, dividerMarginLeft, dividerMarginRight);
        }
        addItemDecoration(dividerDecoration);
    }

    /**
     * numColumns is the span count in every branch. With the default of 1 and VERTICAL, this
     * builds a one-column grid that lays out like a plain vertical list.
     */
    public final void setupLayoutManager() {
        if (!useStaggerLayout) {
            // normal grid layout
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The two-argument GridLayoutManager constructor is vertical and not reversed, so
                // this branch matches the one below for VERTICAL.
                layoutManager = new GridLayoutManager(context, numColumns);
            } else {
                layoutManager = new GridLayoutManager(context, numColumns, orientation, false);
            }
        } else {
            // In staggered mode the cells keep their own heights, and numColumns sets the number
            // of spans across the orientation.
            layoutManager = new StaggeredGridLayoutManager(numColumns, orientation);
        }
        setLayoutManager(layoutManager);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return super.onInterceptTouchEvent(e);
    }
}
