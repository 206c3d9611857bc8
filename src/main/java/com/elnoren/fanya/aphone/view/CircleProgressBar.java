/*
 * Horizontal pill-shaped progress bar drawn on a canvas. A rounded background spans the full
 * width, and a rounded fill covers progress/maxProgress of it. setProgress clamps and redraws. The
 * colour setters do not redraw, so a new colour shows on the next draw. viewWidth and viewHeight
 * are refreshed in both onMeasure and onSizeChanged.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * 自定义圆角进度条
 */
public class CircleProgressBar extends View {
    public int maxProgress = 100;
    public int progress = 0;
    public Paint bgPaint;
    public Paint progressPaint;
    public int viewWidth;
    public int viewHeight;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(0xFF999999);
        setBackgroundResource(0);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(0xFF38B0A2);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        // The value is clamped to 0..maxProgress: with maxProgress 100, -5 becomes 0 and 130
        // becomes 100. A later maxProgress change does not re-clamp the stored value.
        progress = progress < 0 ? 0 : progress;
        this.progress = progress > maxProgress ? maxProgress : progress;
        invalidate();
    }

    public void setBgColor(@ColorInt int bgColor) {
        bgPaint.setColor(bgColor);
    }

    public void setProgressColor(@ColorInt int progressColor) {
        progressPaint.setColor(progressColor);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        invalidate();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bgRectF = new RectF(0, 0, viewWidth, viewHeight);
        // A radius of half the height makes both ends fully round.
        canvas.drawRoundRect(bgRectF, viewHeight / 2, viewHeight / 2, bgPaint);

        // Adding 0.5 before truncation rounds to the nearest pixel. Width 200 with progress 1 of 3
        // gives 66.67 + 0.5, truncated to 67.
        int curWidth = (int) (viewWidth * (progress * 1.0f / maxProgress) + 0.5);
        // While the fill is no wider than the bar is tall, a circle of diameter curWidth is drawn
        // instead of a rounded rect. For example, height 20 and curWidth 12 give a circle of
        // radius 6 centred at (6, 10).
        if (curWidth <= viewHeight) {
            canvas.drawCircle(curWidth / 2, viewHeight / 2, curWidth / 2, progressPaint);
        } else {
            RectF progressRectF = new RectF(0, 0, curWidth, viewHeight);
            canvas.drawRoundRect(progressRectF, viewHeight / 2, viewHeight / 2, progressPaint);
        }

    }
}
