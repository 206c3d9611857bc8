/*
 * Draws a translucent circle behind its image whose radius follows the latest volume level.
 * setVolumeLevel stores the level and schedules a redraw; onDraw maps the level to a radius
 * between minRadius and maxRadius, which initSizes computes.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.libspeechrecognizer.DisplayUtil;

public class VoiceLevelView extends AppCompatImageView {
    public static final double MAX_VOLUME =  30; // 最大值
    public static final double LEVEL_THRESHOLD = 12; //超过这个点的音量才按照步长来画音量图

    public int minRadius; // 最小的半径，一直显示（除音量级别为0时）
    public int maxRadius;
    public double radiusStep;
    public double volumeLevel = -1; //音量级别
    public Paint paint;

    public VoiceLevelView(Context context) {
        this(context, null);
    }

    public VoiceLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public void setVolumeLevel(double volumeLevel) {
        this.volumeLevel = volumeLevel;
        postInvalidate();
    }

    public final void initSizes() {
        minRadius = DisplayUtil.dpToPx(getContext(), 55);
        maxRadius = DisplayUtil.dpToPx(getContext(), 75);
        // The radius grows linearly over the 18 levels between the threshold and the maximum; with
        // 55 and 75 px, for example, the step is 20 / 18 ≈ 1.11 px.
        radiusStep = (maxRadius - minRadius) / (MAX_VOLUME - LEVEL_THRESHOLD);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x4c0099ff);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Levels of 0 or below, including the initial -1, draw no circle; levels up to 12 draw
        // minRadius.
        if (volumeLevel > 0) {
            int radius = minRadius;
            if (volumeLevel > LEVEL_THRESHOLD) {
                // The compound assignment truncates to int: level 21 gives 55 + 9 × 1.11 = 65;
                // levels above 30 are clamped to maxRadius.
                radius += (volumeLevel - LEVEL_THRESHOLD) * radiusStep;
                if (radius > maxRadius) {
                    radius = maxRadius;
                }
            }

            // Drawn before super.onDraw so the image paints over the circle.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }

        super.onDraw(canvas);
    }

    public void setPaintColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

}
