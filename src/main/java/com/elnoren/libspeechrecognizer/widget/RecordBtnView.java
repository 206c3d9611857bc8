/*
 * Draws a translucent circle behind the record button's image, with a radius that follows the
 * latest volume level. Nothing is drawn for levels at or below zero; the minimum radius is used up
 * to the growth threshold; above it the radius grows linearly, capped at the maximum.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.libspeechrecognizer.DisplayUtil;

/**
 * 类介绍：录音按钮
 */
public class RecordBtnView extends ImageView {

    public Paint paint;
    public int minRadius;
    public int maxRadius;
    public double radiusStep;
    public double level = -1;
    public static final double MAX_LEVEL = 30f;
    public static final double GROWTH_THRESHOLD = 12f;

    public RecordBtnView(Context context) {
        this(context, null);
    }

    public RecordBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public void setLevel(double level) {
        this.level = level;
        postInvalidate();
    }

    public final void initSizes() {
        minRadius = DisplayUtil.dpToPx(getContext(), 37.5f);
        maxRadius = DisplayUtil.dpToPx(getContext(), 60);
        // Radius gained per level unit above the threshold. At density 2, for example, 75 to 120
        // px spread over 18 units gives 2.5 px per unit.
        radiusStep = (maxRadius - minRadius) / (MAX_LEVEL - GROWTH_THRESHOLD);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x4c0099ff);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (level > 0) {
            int radius = minRadius;
            // 音量超过阈值后，圆的半径随音量增大，最大不超过 maxRadius
            if (level > GROWTH_THRESHOLD) {
                // The compound assignment truncates to int. At level 20 with the figures above, 75
                // + 8 × 2.5 gives 95; at level 40 the sum of 145 is clamped to 120.
                radius += (level - GROWTH_THRESHOLD) * radiusStep;
                if (radius > maxRadius) {
                    radius = maxRadius;
                }
            }
            // Drawn before super.onDraw so the button image sits on top of the circle.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
        super.onDraw(canvas);
    }

}
