/*
 * Text view whose measured size can be forced once. When maxNameWidth is positive, the next
 * measure pass uses maxNameWidth by nameHeight instead of normal measuring. The width is then
 * reset to 0, so later passes measure normally. Set both values before the layout pass that should
 * use them.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NameForFlowerView extends AppCompatTextView {
	public int maxNameWidth;
	public int nameHeight;
	public NameForFlowerView(Context context) {
		super(context);
	}

	public NameForFlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NameForFlowerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMaxNameWidth(int maxNameWidth) {
		this.maxNameWidth = maxNameWidth;
	}

	public void setNameHeight(int nameHeight) {
		// nameHeight is not reset after use and is reused the next time a width is set.
		this.nameHeight = nameHeight;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxNameWidth > 0) {
			setMeasuredDimension(maxNameWidth, nameHeight);
			// Clearing the width makes the override apply to a single measure pass.
			maxNameWidth = 0;
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
