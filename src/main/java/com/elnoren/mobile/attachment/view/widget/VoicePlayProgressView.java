/*
 * ImageView that draws a circular progress ring over its image, sweeping clockwise from the top in
 * proportion to curLength over maxLength. setCurLength triggers a redraw; setMaxLength and
 * setShowProgress only store their value, so they show on the next draw.
 */
package com.elnoren.mobile.attachment.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class VoicePlayProgressView extends ImageView {

    public final int strokeWidth = 8;
    public boolean showProgress;
    public Paint paint = new Paint();
    public long curLength;
    public long maxLength;
    public RectF arcRect = new RectF();

    public VoicePlayProgressView(Context context) {
        super(context);
    }

    public VoicePlayProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public long getCurLength() {
        return curLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // A non-square view uses a square of its shorter side, anchored at the top left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        // Insetting by half the 8 px stroke keeps the ring inside the bounds, e.g. 4 to 96 for a
        // 100 px view.
        arcRect.left = strokeWidth / 2f;
        arcRect.top = strokeWidth / 2f;
        arcRect.right = width - strokeWidth / 2f;
        arcRect.bottom = height - strokeWidth / 2f;

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(233, 233, 233));
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Nothing is drawn when progress is off or curLength exceeds maxLength; otherwise, e.g. 30
        // of 120 sweeps 90 degrees from the -90 start at twelve o'clock.
        if (showProgress && curLength <= maxLength) {
            paint.setColor(Color.rgb(0, 153, 255));
            canvas.drawArc(arcRect, -90, (float) curLength / maxLength * 360, false, paint);
        }
    }

    public void setCurLength(long curLength) {
        this.curLength = curLength;
        invalidate();
    }

    public void setMaxLength(long maxLength) {
        this.maxLength = maxLength;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
