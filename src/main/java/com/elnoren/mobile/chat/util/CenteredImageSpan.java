/*
 * Image span that draws its drawable vertically centered on the middle of the text instead of
 * resting on the baseline. getSize reports the span's width and rewrites the line's font metrics
 * so the line height matches the drawable centered on that midpoint. draw then shifts the canvas
 * by the same centering offset and paints the drawable. The drawable is held through a weak
 * reference, so draw reuses it until it is collected and fetches a fresh one afterwards.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {


    /**
     * Every constructor passes its arguments unchanged to the matching ImageSpan constructor; the
     * centering comes only from the overridden draw and getSize.
     */
    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public CenteredImageSpan(Bitmap b) {
        super(b);
    }

    public CenteredImageSpan(Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Drawable d, String source) {
        super(d, source);
    }

    public CenteredImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public CenteredImageSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * Weak, so this span does not keep the drawable alive by itself; the field is public, so other
     * code may replace or clear it, and getCachedDrawable then reloads.
     */
    public WeakReference<Drawable> cachedDrawable;

    public final Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Either nothing was cached yet or the cached drawable was garbage collected, so
        // getDrawable supplies one and it is cached again.
        if (d == null) {
            d = getDrawable();
            cachedDrawable = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        // Saving and restoring keeps the translation from carrying over into later drawing on the
        // same canvas.
        canvas.save();

        Paint.FontMetricsInt metricsInt =  paint.getFontMetricsInt();
        int descent = metricsInt.descent;
        int ascent = metricsInt.ascent;
        // Offset from the baseline to the drawable's top so that its center meets the text center.
        // With ascent -28, descent 8 and a 20px tall drawable: 8 - 36/2 - 20/2 = -20, so it spans
        // y-20 to y with its center at y-10, the same as (ascent+descent)/2.
        int yShift =  descent - (descent - ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;

        canvas.translate(x, y+yShift);

        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt metricsInt =  paint.getFontMetricsInt();
            int descent = metricsInt.descent;
            int ascent = metricsInt.ascent;

            int drawH = rect.bottom - rect.top;
            // offset is the text center relative to the baseline: with ascent -28 and descent 8 it
            // is -28 + 18 = -10, so a 20px drawable gives ascent -20 and descent 0.
            int offset = ascent + (descent - ascent)/2;
            int patchY = drawH/2;

            fm.ascent = offset - patchY;
            fm.descent = offset + patchY;

            // top and bottom are set to the same values as ascent and descent, so the line height
            // with this span follows the drawable's height, even when the drawable is smaller than
            // the font.
            fm.top = fm.ascent;
            fm.bottom = fm.descent;

        }

        // The advance width is the right edge of the bounds, which equals the drawable width when
        // its bounds start at left 0.
        return rect.right;
    }
}
