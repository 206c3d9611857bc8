/*
 * The constructor converts the dp sizes and sets grey paints; each setter changes one paint and
 * calls invalidateSelf. The intrinsic width and height come from the text's width and font metrics
 * plus padding. draw places the outlined box at the top-left of the bounds, at intrinsic width and
 * no taller than the bounds, and puts the text baseline at the box's vertical centre.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A short text in an outlined, rounded tag, for drawing inline with text (a time, a label). The
 * outline has the background colour; the text has the tag colour.
 */
public class TextTagDrawable extends Drawable {

    /**
     * Used only to look up display metrics for the dp and sp conversions.
     */
    private final Context context;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float radius;
    private String text = "";

    public TextTagDrawable(Context context) {
        this.context = context;
        // Padding goes on both sides horizontally but only once in total vertically.
        padding = dp(3);
        radius = dp(2);
        textPaint.setColor(Color.GRAY);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        setTextSize(12);
    }

    public void setText(String text) {
        // A null is stored as "", so measureText and drawText always get a string.
        this.text = text == null ? "" : text;
        invalidateSelf();
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        invalidateSelf();
    }

    public void setTagColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        borderPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // For example, text 40px wide with 6px padding gives 40 + 12 = 52.
        return (int) Math.ceil(textPaint.measureText(text) + padding * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // For example, ascent -28, descent 7 and padding 6 give 28 + 7 + 6 = 41.
        return (int) Math.ceil(metrics.descent - metrics.ascent + padding);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A stroke is centred on its path, so insetting the box by half the stroke keeps the whole
        // outline inside the bounds.
        float half = borderPaint.getStrokeWidth() / 2;
        // Height is capped by the bounds, but the width always uses the intrinsic width, whatever
        // the bounds' width.
        float height = Math.min(bounds.height(), getIntrinsicHeight());
        RectF box = new RectF(bounds.left + half, bounds.top + half, bounds.left + getIntrinsicWidth() - half, bounds.top + height - half);
        canvas.drawRoundRect(box, radius, radius, borderPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centres the glyphs vertically: with centerY 20, ascent -28 and descent 7, the baseline
        // is 20 + 10.5 = 30.5.
        float baseline = box.centerY() - (metrics.ascent + metrics.descent) / 2;
        // The text starts one padding in from the left edge of the bounds.
        canvas.drawText(text, bounds.left + padding, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the tag paints only the outline and text and leaves the rest of the
        // bounds unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
