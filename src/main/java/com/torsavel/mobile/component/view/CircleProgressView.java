/*
 * Draws a round progress ring with the progress value in the middle and optional hint lines above
 * and below it, all inside the largest square that fits the view. The public fields hold the
 * limits, texts and colours, and the plain setters only store values. setProgress and
 * setProgressNotInUiThread also schedule a redraw, while changes to other fields show on the next
 * draw.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress view, e.g. for showing a countdown.
 */
public class CircleProgressView extends View {

	public int maxProgress = 100;
	public int progress = 0;
	/**
	 * unit is appended directly after the progress number in the centre text; hint1 and hint2
	 * start null and are drawn only when non-empty.
	 */
	public String hint1, hint2, unit = "\u79d2";
	public int unitColor = Color.WHITE, hint1Color = Color.rgb(0x99, 0x99, 0x99),
			hint2Color = Color.rgb(0x99, 0x99, 0x99),
			trackColor = Color.rgb(0xe9, 0xe9, 0xe9), progressColor = Color.GREEN;
	public final RectF arcRect = new RectF();
	public final Paint paint = new Paint();

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public String getmTxtHint1() {
		return hint1;
	}

	public void setmTxtHint1(String txtHint1) {
		hint1 = txtHint1;
	}

	public String getmTxtHint2() {
		return hint2;
	}

	public void setmTxtHint2(String txtHint2) {
		hint2 = txtHint2;
	}

	/**
	 * Sets the current progress and redraws the view.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * postInvalidate queues the redraw, so this can be called from any thread, whereas setProgress
	 * uses invalidate, which must run on the UI thread.
	 */
	public void setProgressNotInUiThread(int progress) {
		this.progress = progress;
		this.postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int mWidth = getWidth(), mHeight = getHeight();
		if (mWidth != mHeight) {
			// Uses the shorter side so the ring stays circular; a 200x300 view draws in its
			// top-left 200x200 square.
			mHeight = mWidth = Math.min(mWidth, mHeight);
		}
		paint.setAntiAlias(true);
		paint.setColor(trackColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(8);
		paint.setStyle(Paint.Style.STROKE);
		// Insets the arc by half of the 8-pixel stroke so the stroke is not clipped at the edges.
		int rece = 4;
		arcRect.left = rece;
		arcRect.top = rece;
		arcRect.right = mWidth - rece;
		arcRect.bottom = mHeight - rece;
		canvas.drawArc(arcRect, -90, 360, false, paint);
		paint.setColor(progressColor);
		// The sweep starts at 12 o'clock (-90 degrees) and runs clockwise through
		// progress/maxProgress of a full turn, e.g. 25 of 100 gives 90 degrees.
		canvas.drawArc(arcRect, -90,
				(float) (progress) / maxProgress * 360, false, paint);
		// Draw text
		paint.setStrokeWidth(2);
		String text = progress + unit;
		int txtHeight = mHeight / 4;
		paint.setTextSize(txtHeight);
		paint.setColor(unitColor);
		int txtWidth = (int) paint.measureText(text, 0, text.length());
		paint.setStyle(Paint.Style.FILL);
		// Centres the text horizontally, with its baseline half a text height below the middle;
		// with side 200, the 50-pixel text has its baseline at 125.
		canvas.drawText(text, mWidth / 2 - txtWidth / 2, mHeight / 2 + txtHeight
				/ 2, paint);
		if (!TextUtils.isEmpty(hint1)) {
			paint.setStrokeWidth(2);
			text = hint1;
			txtHeight = mHeight / 8;
			paint.setTextSize(txtHeight);
			paint.setColor(hint1Color);
			txtWidth = (int) paint.measureText(text, 0, text.length());
			paint.setStyle(Paint.Style.FILL);
			// Hints are an eighth of the side in size; hint1's baseline is a quarter of the way
			// down plus half its height (12 + 50 = 62 for side 200), and hint2 below uses three
			// quarters (12 + 150 = 162).
			canvas.drawText(text, mWidth / 2 - txtWidth / 2,
					(txtHeight / 2 + mHeight / 4), paint);
		}
		if (!TextUtils.isEmpty(hint2)) {
			paint.setStrokeWidth(2);
			text = hint2;
			txtHeight = mHeight / 8;
			paint.setTextSize(txtHeight);
			paint.setColor(hint2Color);
			txtWidth = (int) paint.measureText(text, 0, text.length());
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(text, mWidth / 2 - txtWidth / 2,
					(txtHeight / 2 + mHeight * 3 / 4), paint);
		}
	}

}
