/*
 * Draws a circular download indicator of a fixed two-dp stroke. setProgress clamps the value and
 * redraws, and onDraw recomputes the inset bounds each time, so the view follows size changes
 * without more state.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * The ring over a watermark font while it downloads: a faint full circle and, over it, an arc of
 * progress percent (0 to 100) starting at the top.
 */
public class CircleProgressView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Two dp turned into pixels by the screen density. Example: density 3 gives a 6 px stroke.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#0099FF"));
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped. Example: 130 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half its width to keep the
        // outer edge inside the view.
        float inset = backPaint.getStrokeWidth() / 2;
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcRect, backPaint);
        // -90 degrees is the top. Example: progress 25 sweeps 90 degrees clockwise, a quarter
        // ring.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, progressPaint);
    }
}
