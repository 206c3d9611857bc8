/*
 * Draws a circular upload indicator in four layers: a filled disc, a full ring in the outer
 * colour, a round-capped progress arc, and the percentage text in the centre. onSizeChanged
 * computes the ring rectangle from padding and stroke width, and each draw step reuses it. A
 * single Paint is reconfigured by each step in turn. Colours are kept as strings and parsed on
 * every draw, so colour setters take effect at the next redraw, which setProgress triggers itself
 * when the value changes.
 */
package com.elnoren.webkit.layer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 附件上传进度条
 */
public class UploadProgressView extends View {
    private Paint paint;
    private long progress;

    private RectF progressBounds;
    /**
     * Tells a caller whether the last setProgress call changed the value.
     */
    private boolean progressUpdated;

    private float outerWidth = 5.0f;
    private String outerColor = "#00000000";
    private String outerProgressColor = "#0099FF";
    private float progressTextSize = 20.0f;
    private String progressTextColor = "#FFFFFF";
    private String backgroundColor = "#70000000";

    /**
     * Canvas angles start at the right and grow clockwise, so -90 starts the arc at the top.
     */
    private static final float START_ANGLE = -90f;  // 起始位置
    private static final float SWEEP_ANGLE = 360f;      // 扫过的角度

    public UploadProgressView(Context context) {
        this(context, null);
    }

    public UploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);
        drawOuterRing(canvas);
        drawProgress(canvas);
        canvas.restore();
    }

    private void drawBackground(Canvas canvas) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(backgroundColor));
        // Centred at half the width on both axes; its radius is half of width minus stroke, so
        // width 100 with stroke 5 gives 47.5.
        canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredWidth() / 2.0f,
                (getMeasuredWidth() - outerWidth) / 2, paint);
    }

    private void drawOuterRing(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(outerColor));
        canvas.drawArc(progressBounds, 0.0f, SWEEP_ANGLE, false, paint);
    }

    private void drawProgress(Canvas canvas) {
        long progress = this.progress;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(outerWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor(outerProgressColor));
        // At zero or below, a single round-capped point marks the top of the ring instead of an
        // empty arc.
        if (progress <= 0) {
            // 0%进度显示为起始位置的一个点
            canvas.drawPoint(getMeasuredWidth() / 2.0f, outerWidth / 2.0f, paint);
        } else {
            // The sweep is 360 times the percentage, so progress 25 gives 90 degrees drawn
            // clockwise from the top.
            float swipe = SWEEP_ANGLE * ((float) progress / 100);
            canvas.drawArc(progressBounds, START_ANGLE, swipe, false, paint);
        }
        // 绘制进度文字
        drawProgressText(canvas, progress);
    }

    private void drawProgressText(Canvas canvas, long progress) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(progressTextSize);
        paint.setColor(Color.parseColor(progressTextColor));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        String progressText = progress + "%";
        // The baseline is the ring's centre shifted by half of top plus bottom, which centres the
        // glyphs. With a ring from 2.5 to 97.5, top -20 and bottom 5, this gives (100 + 15) / 2 =
        // 57.5.
        float progressTextY = (progressBounds.bottom + progressBounds.top
                - fontMetrics.bottom - fontMetrics.top) / 2.0f;
        canvas.drawText(progressText, progressBounds.centerX(), progressTextY, paint);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        progressBounds = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public boolean isProgressUpdated() {
        return progressUpdated;
    }

    public void reset() {
        postInvalidate();
        progress = 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each edge is inset by padding plus half the stroke, which keeps the stroke inside the
        // view; width 100 with stroke 5 and no padding spans 2.5 to 97.5.
        float paddingLeft = getPaddingLeft() + this.outerWidth / 2;
        float paddingTop = getPaddingTop() + this.outerWidth / 2;
        float paddingRight = getMeasuredWidth() - getPaddingRight() - this.outerWidth / 2;
        float paddingBottom = getMeasuredHeight() - getPaddingBottom() - this.outerWidth / 2;

        progressBounds.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setOuterColor(String outerColor) {
        this.outerColor = outerColor;
    }

    public void setOuterProgressColor(String progressColor) {
        this.outerProgressColor = progressColor;
    }

    public void setOuterWidth(float outerWidth) {
        this.outerWidth = outerWidth;
    }

    public void setProgress(long progress) {
        // Redraws only on a changed value and records that in progressUpdated, so callers can
        // detect repeats.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
            progressUpdated = true;
        } else {
            progressUpdated = false;
        }
    }

    public void setProgressTextColor(String progressTextColor) {
        this.progressTextColor = progressTextColor;
    }

    public void setProgressTextSize(float progressTextSize) {
        this.progressTextSize = progressTextSize;
    }
}
