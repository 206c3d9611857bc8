/*
 * Reader layout that only passes both standard view constructors to BaseReaderLayout, adding
 * nothing.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ReaderSeekBar extends BaseReaderLayout {

	public ReaderSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReaderSeekBar(Context context) {
		super(context);
	}
}
