/*
 * Draws a spinner: a full grey ring with a white 45-degree arc on top, which advances 10 degrees
 * on each frame while the view redraws itself about every 30 ms. The ProgressBar progress value is
 * never read, and super.onDraw is not called.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.android.util.DimensionUtils;

public class CircleProgressBar extends ProgressBar {
    public int    startAngle             = 0;
    public Paint  paint;
    public int    progressColor;
    public RectF  bounds;
    public int    sweepAngle             = 45;
    /**
     * Given in dp; initViews replaces it once with the result of DimensionUtils.dpToPx.
     */
    public int    strokeWidth            = 2;
    public int    trackColor;


    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public CircleProgressBar(Context context) {
        super(context);
        initViews();
    }

    public final void drawTrack(Canvas canvas, RectF oval) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(oval, 0, 360, false, paint);
        canvas.restore();
        resetPaint();
    }

    public final void drawProgressArc(Canvas canvas, RectF oval) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
        canvas.restore();
        resetPaint();
    }

    public final void initViews() {
        trackColor = Color.rgb(135, 138, 140);
        progressColor = Color.rgb(255, 255, 255);
        strokeWidth = (int) DimensionUtils.dpToPx(getContext(), strokeWidth);
        bounds = new RectF();
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Gives the next draw a new Paint, so the stroke settings of one arc do not carry into the
     * next.
     */
    public final void resetPaint() {
        paint.reset();
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insets the oval by the stroke width plus the padding on each side: a 100 x 100 view with
        // stroke 6 and no padding draws within 6..94.
        bounds.set(strokeWidth + getPaddingLeft(),
                   strokeWidth + getPaddingTop(),
                   getWidth() - strokeWidth - getPaddingRight(),
                   getHeight() - strokeWidth - getPaddingBottom());

        drawTrack(canvas, bounds);
        drawProgressArc(canvas, bounds);

        // The angle wraps after the step, so 350 becomes 360 and then 0; at 10 degrees per 30 ms a
        // full turn takes about 1.1 s.
        startAngle += 10;
        postInvalidateDelayed(30);
        startAngle %= 360;

    }
}
