/*
 * Paints its text in textColor over a rounded rectangle of backgroundColor; getSize fixes the
 * width and draw paints using it.
 */
package com.elnoren.mobile.note.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws text on a rounded background; the corner radius also serves as horizontal padding.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    public int backgroundColor;
    public int textColor;
    public int cornerRadius;
    public int horizontalPadding;
    public int textWidth;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.cornerRadius = cornerRadius;
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is cached for draw, which relies on getSize having run first; text measuring
        // 40px with radius 6 gives 52, and draw starts the text at x + 6.
        textWidth = (int) (paint.measureText(text, start, end) + 2 * cornerRadius);
        return textWidth;
    }
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        // The rectangle spans the font ascent to descent around baseline y rather than the full
        // line from top to bottom.
        RectF rect = new RectF(x, y + paint.ascent(), x + textWidth, y + paint.descent());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + cornerRadius, y, paint);
    }
}
