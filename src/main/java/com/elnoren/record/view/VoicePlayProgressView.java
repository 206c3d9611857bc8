/*
 * An image view that draws a circular playback progress ring over its image. onDraw draws the
 * image first. Then, when showProgress is set and curLength does not exceed maxLength, it draws a
 * clockwise arc starting at 12 o'clock, sized by curLength/maxLength. The arc sits inside the
 * largest top-left square, inset by half of the 8 px stroke. Only setCurLength triggers a redraw;
 * the other setters take effect on the next draw.
 */
package com.elnoren.record.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 音频播放进度
 */
@SuppressLint("AppCompatCustomView")
public class VoicePlayProgressView extends ImageView {

    public boolean showProgress;
    /**
     * Total playback length in ms, used as the denominator of the arc sweep.
     */
    public long maxLength;
    public long curLength;
    /**
     * Ring thickness in pixels; half of it insets the arc so the stroke stays inside the square.
     */
    public final int strokeWidth = 8;
    public Paint paint;
    public RectF arcBounds;

    public VoicePlayProgressView(Context context) {
        super(context);
        paint = new Paint();
        arcBounds = new RectF();
    }

    public VoicePlayProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        arcBounds = new RectF();
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public long getCurLength() {
        return curLength;
    }

    public long getMaxLength() {
        return maxLength;
    }

    /**
     * 判断是否显示进度条
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * 设置当前进度
     */
    public void setCurLength(long ms) {
        this.curLength = ms;
        // Redraws immediately, so calling this on every playback tick animates the ring.
        invalidate();
    }


    /**
     * 设置最大进度
     */
    public void setMaxLength(long ms) {
        // Takes effect on the next draw, so set it before the first setCurLength.
        this.maxLength = ms;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Example: a 120×100 view draws inside a 100×100 square anchored at the top-left, giving
        // bounds from 4 to 96.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }

        arcBounds.left = strokeWidth / 2.0f;
        arcBounds.top = strokeWidth / 2.0f;
        arcBounds.right = width - strokeWidth / 2.0f;
        arcBounds.bottom = height - strokeWidth / 2.0f;

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0xe9, 0xe9, 0xe9));
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);

        paint.setStyle(Paint.Style.STROKE);

        // A current position past the maximum hides the arc entirely instead of over-drawing the
        // circle.
        if (showProgress && curLength <= maxLength) {
            paint.setColor(Color.rgb(0x00, 0x99, 0xff));

            // Sweep starts at -90 degrees, which is the top. Example: 15,000 of 60,000 ms gives a
            // 90-degree quarter ring.
            canvas.drawArc(arcBounds, -90, ((float) curLength) / maxLength * 360, false, paint);
        }
    }
}
