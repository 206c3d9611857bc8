/*
 * Lays out adapter items in a grid with a fixed number of columns. onMeasureChildren creates or
 * rebinds one child per item, measures each at columnWidth, and derives rowCount, the item size
 * from the first child, the total height and the spare width per cell. onLayoutChildren then
 * places the children row by row from those values, so it needs a measure pass first. numColumns,
 * columnWidth, horizontalSpacing, itemSpacing, measuredHeight and adapter come from
 * AbsAdapterView.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.gartetor.R;

public class GridView extends AbsAdapterView<Adapter> {

	/**
	 * Set by onMeasureChildren; layout stops after this many rows.
	 */
	public int rowCount;
	/**
	 * Taken from the first child after measuring and used for every cell.
	 */
	public int itemWidth;
	public int itemHeight;
	public int verticalSpacing;

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridView, defStyle, 0);
		verticalSpacing = a.getDimensionPixelOffset(R.styleable.GridView_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	public void onLayoutChildren() {
		super.onLayoutChildren();
		if (getItemCount() == 0) {
			return;
		}
		int childCount = getChildCount();
		int top = getPaddingTop();
		int k = 0;
		for (int i = 0; i < rowCount; i++) {
			if (k >= childCount) {
				break;
			}
			View child = getChildAt(k);
			int left = getPaddingLeft() + itemSpacing / 2;
			child.layout(left, top, left + itemWidth, top + itemHeight);
			left += itemWidth;
			k++;
			for (int j = 1; j < numColumns; j++) {
				if (k >= childCount) {
					break;
				}
				child = getChildAt(k);
				left += horizontalSpacing + itemSpacing;
				child.layout(left, top, left + itemWidth, top + itemHeight);
				left += itemWidth;
				k++;
			}
			top += itemHeight + verticalSpacing;
		}
	}

	@Override
	public void onMeasureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		int itemCount = getItemCount();
		if (numColumns <= 0 || itemCount <= 0) {
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Rounds up; for example, 10 items in 3 columns give 3 full rows plus one more for the
		// remainder, so 4.
		rowCount = itemCount / numColumns;
		if (itemCount % numColumns > 0) {
			rowCount += 1;
		}

		View child = null;
		View convertView = null;
		for (int i = 0; i < itemCount; i++) {
			child = getChildAt(i);
			if (child == null) {
				child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
					child.setLayoutParams(lp);
				}
				// Builds a measure spec by combining the column width with the parent's width
				// mode.
				measureChild(child, columnWidth|widthMode, heightMeasureSpec);
				addViewInLayout(child, i, lp, true);
			} else {
				convertView = adapter.getView(i, child, this);
				if (convertView != child) {
					removeDetachedView(child, false);
					removeViewInLayout(child);
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					if (lp == null) {
						lp = generateDefaultLayoutParams();
						convertView.setLayoutParams(lp);
					}
					measureChild(convertView, columnWidth|widthMode, heightMeasureSpec);
					addViewInLayout(convertView, i, lp, true);
				} else {
					measureChild(child, columnWidth|widthMode, heightMeasureSpec);
				}
			}
		}
		child = getChildAt(0);
		if (child != null) {
			itemHeight = child.getMeasuredHeight();
			itemWidth = child.getMeasuredWidth();
			// For example, 4 rows of 100 px with 8 px spacing and no padding give 400 + 24 = 424.
			measuredHeight = itemHeight * rowCount + verticalSpacing * (rowCount - 1) +
					getPaddingTop() + getPaddingBottom();
			// This value is recomputed on every measure pass from the column and item widths.
			itemSpacing = columnWidth - itemWidth;
		}
	}
}
