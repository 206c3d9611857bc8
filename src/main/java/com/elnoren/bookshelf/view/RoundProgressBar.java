/*
 * Draws a progress ring sized to the view. setMax and setProgress hold the range and the value
 * under the object's lock. setProgress asks for a redraw through postInvalidate, so it may be
 * called off the UI thread. onDraw derives the stroke, radius, arc sweep and percentage text from
 * the current size and value.
 */
package com.elnoren.bookshelf.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a grey ring with the done part drawn over it as an arc from the top and the
 * percentage in the middle (a book's download, a chapter's progress).
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Values of zero or less are ignored, so max stays positive and onDraw never divides by
        // zero.
        if (max > 0) {
            this.max = max;
        }
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        // Clamped to 0..max, so the arc never sweeps more than a full turn and the text never
        // passes 100%.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 120 by 120 view: the stroke is 10, the radius is 60 - 10 = 50 and the centre is
        // (60, 60).
        float stroke = Math.max(2f, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, which is the top, and sweeps clockwise; progress 25 of
        // max 100 gives 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Uses integer division, so progress 1 of max 3 shows 33%. The baseline is moved down a
        // quarter of the radius so the text sits near the centre.
        canvas.drawText(progress * 100 / max + "%", cx, cy + radius * 0.25f, paint);
    }
}
