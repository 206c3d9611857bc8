/*
 * An EditText that can rule horizontal lines one text-line height apart across its visible area
 * after the text is drawn; toggling the lines or changing their colour forces a redraw.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoteEditText extends EditText {

	public Paint linePaint;

	public boolean hasLine = true;

	public NoteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public NoteEditText(Context context) {
		super(context);
		initPaint();
	}

	public void drawLines(Canvas canvas) {

		int left = getPaddingTop();
		int bottom = getPaddingBottom();
		int top = getScrollY();
		int right = getScrollX() + getWidth();
		int bottomEdge = top + getHeight() - bottom;
		int lineHeight = getLineHeight();
		// Lines sit on multiples of the line height counted from the top padding: with scroll 100,
		// top padding 10 and line height 40, padding is 40 - 90 % 40 = 30, so lines fall at 130,
		// 170, 210 and so on until bottomEdge.
		int padding = padding = lineHeight - (top - left) % lineHeight;
		top = top + padding;

		while (top < bottomEdge) {
			canvas.drawLine(0, top, right, top, linePaint);
			top += lineHeight;
		}
	}

	public final void initPaint() {
		linePaint = new Paint();
		linePaint.setColor(Color.BLACK);
		linePaint.setStrokeWidth(1);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine)
			drawLines(canvas);
	}

	/**
	 * 设置是否有横线
	 */
	public void setHasLine(boolean flag) {
		hasLine = flag;
		this.invalidate();
	}

	/**
	 * 设置横线的颜色
	 */
	public void setLineColor(int color) {
		linePaint.setColor(color);
		this.invalidate();
	}

}
