/*
 * Draws a round color swatch whose look depends on its color string and selection state. fillPaint
 * carries the color set by setColor, and strokePaint draws a thin gray ring.
 */
package com.elnoren.imageeditlibrary.watermark.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleView extends View {
    public Paint fillPaint;
    public Paint strokePaint;
    public String color;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.parseColor("#999999"));
        strokePaint.setStrokeWidth(1);
        strokePaint.setAntiAlias(true);
    }

    public final boolean isWhiteColor(String color) {
        // Only six- or eight-digit opaque white counts, ignoring case.
        return "#FFFFFF".equalsIgnoreCase(color) || "#FFFFFFFF".equalsIgnoreCase(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Selected or white swatches get the gray outer ring, inset 1 px; all radii come from the
        // width only.
        if (isSelected() || isWhiteColor(color)) {
            //外轮廓
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 1, strokePaint);
        }

        if (isSelected()) {
            // A selected swatch becomes a quarter-width dot, outlined instead of filled when it is
            // white.
            if (isWhiteColor(color)) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, strokePaint);
            } else {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, fillPaint);

            }
        } else {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - 1, fillPaint);
        }

    }

    public void setColor(String color) {
        this.color = color;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        fillPaint.setColor(Color.parseColor(color));
    }
}
