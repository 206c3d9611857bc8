/*
 * Fixed-column grid that sizes every child as a square of columnWidth and places the children row
 * by row in child order. An ItemAdapter supplies the item views: refresh passes existing children
 * back as convert views, adds missing ones and trims extras, then binds click and long-click
 * listeners that carry each position. onMeasure stores childCount and rowCount, and onLayout reads
 * them, so layout uses the values from the preceding measure pass. Padding comes from this view's
 * own attributes, not the standard View padding.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

public class TopicGridView extends ViewGroup {

	public int columns;
	public int columnWidth;
	public int horizontalSpacing;
	public int verticalSpacing;

	public ItemAdapter adapter;
	public int contentHeight;
	public int rowCount;
	public OnItemClickListener itemClickListener;
	public OnItemLongClickListener itemLongClickListener;

	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	/**
	 * Written by onMeasure; while it is 0, onLayout places nothing.
	 */
	public int childCount = 0;
	/**
	 * Adapter count at the previous refresh, used to remove surplus children.
	 */
	public int lastCount;
	public int measuredWidth;

	public TopicGridView(Context context) {
		this(context, null);
	}

	public TopicGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TopicGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Defaults are raw pixel values; without attributes, the four padding fields stay 0.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AlbumGrid);
			columns = a.getInteger(R.styleable.AlbumGrid_albumColumns, 4);
			columnWidth = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumColumnWidth, 68);
			horizontalSpacing = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumHorizontalSpacing, 12);
			verticalSpacing = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumVerticalSpacing, 12);
			paddingLeft = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumPaddingLeft, 24);
			paddingRight = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumPaddingRight, 24);
			paddingTop = a.getDimensionPixelSize(R.styleable.AlbumGrid_albumPaddingTop, 12);
			paddingBottom = (int)a.getDimension(R.styleable.AlbumGrid_albumPaddingBottom, 12);
			a.recycle();
		} else {
			columns = 4;
			columnWidth = 30;
			horizontalSpacing = 12;
			verticalSpacing = 125;
			childCount = 0;
		}
	}

	/**
	 * A child must exist at every adapter position, as after refresh; a null child would make
	 * bindClickListener throw.
	 */
	public void setOnItemClickListener(final OnItemClickListener click) {
		itemClickListener = click;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			bindClickListener(getChildAt(i), i);
		}
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			bindLongClickListener(getChildAt(i), i);
		}
	}

	/**
	 * The listener field is read at click time, so replacing it later needs no rebinding.
	 */
	public final void bindClickListener(View v, final int position) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position);
				}
			}
		});
	}

	public final void bindLongClickListener(final View v, final int position) {
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemLongClickListener != null) {
					return itemLongClickListener.onItemLongClick(v, position);
				}
				return false;
			}
		});
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if(childCount == 0) {
			return;
		}
		int top = paddingTop;
		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < columns; i++) {
				// Children are taken in row-major order, so a short last row ends the loop early.
				final View child = getChildAt(i + j * columns);
				//说明越界了
				if (child == null) {
					return;
				}
				// With paddingLeft 24, width 68 and spacing 12, column 2 starts at 24 + 2 * 80 =
				// 184.
				int left = paddingLeft + i * (columnWidth + horizontalSpacing);
				child.layout(left, top, left + columnWidth, top + columnWidth);
			}
			top += columnWidth + verticalSpacing;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

		childCount = getChildCount();
		if(childCount == 0) {
			// With no children the view is measured as a columnWidth square.
			super.onMeasure(MeasureSpec.EXACTLY | columnWidth, MeasureSpec.EXACTLY | columnWidth);
			return;
		}
		// Ceiling division: 9 children in 4 columns give 3 rows; columns must be above 0.
		rowCount = childCount % columns == 0 ? (childCount / columns) : (childCount / columns + 1);

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// GONE children are not measured, but onLayout still gives them their slot.
				child.measure(MeasureSpec.EXACTLY | columnWidth, MeasureSpec.EXACTLY | columnWidth);
			}
		}
		// For 3 rows with padding 12 + 12, spacing 12 and width 68, the height is 24 + 24 + 204 =
		// 252; the width is the spec size whatever its mode.
		contentHeight = paddingTop + paddingBottom + (rowCount - 1) * verticalSpacing + rowCount * columnWidth;
		setMeasuredDimension(measuredWidth, contentHeight);
	}
	/**
	 * The adapter must be set; extra children are removed from the end, e.g. going from 6 to 4
	 * removes index 5, then index 4.
	 */
	public void refresh() {
		int count = adapter.getCount();
		//将多余的item去除
		if (lastCount > count) {
			for (int i = lastCount; i > count; i--) {
				View child = getChildAt(i - 1);
				if (child != null) {
					removeViewAt(i - 1);
				}
			}
		}
		View v;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null) {
				v = adapter.getItemView(null, i);
				addView(v);
			} else {
				// The returned view is not added for an existing child, so the adapter should fill
				// and return convertView itself.
				v = adapter.getItemView(child, i);
			}
			bindClickListener(v, i);
			bindLongClickListener(v, i);
		}
		lastCount = count;
		invalidate();
	}
	public void setAdpter(ItemAdapter adatper){
		this.adapter = adatper;
		refresh();
	}

	public interface ItemAdapter{
		/**
		 * 返回item的view，convertView为回收的view
		 */
		View getItemView(View convertView, int position);
		int getCount();
	}

	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	public static interface OnItemLongClickListener {
		/**
		 * 条目的长按处理
		 * @param view		item视图
		 * @param position	item在数组中的位置
		 * @return true 表示消费掉长按事件		false 不消费
		 */
		public boolean onItemLongClick(View view, int position);
	}
}
