/*
 * Draws a drawable inside a line of text, centred on the text's height and with fixed pixel
 * margins on both sides. getSize reports the width and widens the line's font metrics to the
 * image's height around the text centre, and draw applies the same centre offset from the
 * baseline.
 */
package com.elnoren.mobile.fanya.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image in a line of text, centred on the text's height, with room kept on its left and right
 * (in pixels).
 */
public class AlignCenterImageSpan extends ImageSpan {
    public final int marginLeft;
    public final int marginRight;

    public AlignCenterImageSpan(Drawable drawable, int marginLeft, int marginRight) {
        super(drawable);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            // The centre lies halfway between ascent and descent, relative to the baseline. For
            // example, with ascent -30 and descent 10 the centre is -10; a 20-pixel-high image
            // then sets ascent -20 and descent 0.
            int center = textMetrics.ascent + (textMetrics.descent - textMetrics.ascent) / 2;
            fm.ascent = center - rect.height() / 2;
            fm.descent = center + rect.height() / 2;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The width is both margins plus the bounds' right edge; the drawable's bounds must be set
        // before the span is measured.
        return marginLeft + rect.right + marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        // Moves the image's top to the text centre minus half its height, measured from the
        // baseline y, so it lands where getSize reserved room.
        int shift = textMetrics.ascent + (textMetrics.descent - textMetrics.ascent) / 2 - drawable.getBounds().height() / 2;
        // save and restore undo the translate, leaving the canvas as it was for the spans drawn
        // after this one.
        canvas.save();
        canvas.translate(x + marginLeft, y + shift);
        drawable.draw(canvas);
        canvas.restore();
    }
}
