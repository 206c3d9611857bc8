/*
 * Compares the height offered by each incoming measure spec with the height from the previous
 * pass, then measures as usual.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 根据测量高度的变化判断软键盘的显示与隐藏
 */
public class TopicLayout extends LinearLayout {

	public OnSoftKeyboardListener softKeyboardListener;

	public TopicLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopicLayout(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (softKeyboardListener == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Previous 1800 and proposed 1000 report onShown; equal heights report nothing, and a
		// first pass with measured height 0 reports onHidden for any positive proposal.
		final int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		final int actualHeight = getMeasuredHeight();
		if (actualHeight > proposedHeight){
			softKeyboardListener.onShown();
		}else if (actualHeight < proposedHeight) {
			softKeyboardListener.onHidden();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public final void setOnSoftKeyboardListener(final OnSoftKeyboardListener linLayout) {
		softKeyboardListener = linLayout;
	}

	public interface OnSoftKeyboardListener {
		public void onHidden();
		public void onShown();
	}
}
