/*
 * Single-letter index entry: centred text with 6 dp horizontal and 4 dp vertical padding, 11 sp
 * size and a fixed opaque colour. getLetter lets click handlers find which letter was tapped.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;

public class LetterRadio extends AppCompatTextView {
	public String letter;

	public LetterRadio(Context context, String l) {
		super(context);
		// The letter must be assigned before initStyle, because setText reads it.
		this.letter = l;
		initStyle();
	}

	public final void initStyle() {
		setGravity(Gravity.CENTER);
		setPadding((int) DimensionUtils.dpToPx(getContext(), 6),(int) DimensionUtils.dpToPx(getContext(), 4),
				(int) DimensionUtils.dpToPx(getContext(), 6), (int) DimensionUtils.dpToPx(getContext(), 4));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setText(letter);
		setTextColor(0xff0099ff);
	}

	public String getLetter() {
		return letter;
	}
}
