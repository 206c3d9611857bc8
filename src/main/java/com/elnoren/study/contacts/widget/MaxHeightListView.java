/*
 * ListView that caps its height at maxHeight, 360 dp by default, converted to pixels for the
 * view's display. onMeasure clamps the height size in every measure mode and keeps the mode, so a
 * parent can never make it taller than the cap through the spec size.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;

public class MaxHeightListView extends ListView {

	public int maxHeight;

	public MaxHeightListView(Context context) {
		super(context);
		//防止高度溢出
		initMaxHeight();
	}

	public final void initMaxHeight() {
		int heightPx = 360;
		// The default cap is in pixels after conversion. Example: at density 3.0 it is 1080 px.
		maxHeight = (int) DimensionUtils.dpToPx(getContext(), heightPx);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//防止高度溢出
		initMaxHeight();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		LogFacade.createWriter().d("MaxHeightListView","onMeasure heightSize is " + heightSize + " | mMaxHeight is " + maxHeight);
		// Example: an exact request of 1500 px with a 1080 px cap becomes exactly 1080 px.
		if (heightMode == MeasureSpec.EXACTLY) {
			LogFacade.createWriter().d("MaxHeightListView","heightMode == View.MeasureSpec.EXACTLY");
			heightSize = heightSize > this.maxHeight ? this.maxHeight : heightSize;
		}

		if (heightMode == MeasureSpec.UNSPECIFIED) {
			LogFacade.createWriter().d("MaxHeightListView","heightMode == View.MeasureSpec.UNSPECIFIED");
			heightSize = heightSize > this.maxHeight ? this.maxHeight : heightSize;
		}

		if (heightMode == MeasureSpec.AT_MOST) {
			LogFacade.createWriter().d("MaxHeightListView","heightMode == View.MeasureSpec.AT_MOST");
			heightSize = heightSize > this.maxHeight ? this.maxHeight : heightSize;
		}

		// The spec is rebuilt with the original mode and the clamped size before normal ListView
		// measuring.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置控件的最大高度
	 *
	 */
	public void setMaxHeight(int mMaxHeight) {
		// Takes a pixel value, not dp. It is applied on the next measure pass because no relayout
		// is requested here.
		this.maxHeight = mMaxHeight;
	}
}
