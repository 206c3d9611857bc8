/*
 * setProgress stores a fraction clamped to 0..1 and asks for a redraw. onDraw fits the largest
 * square inside the padding, centred, then draws a translucent dark disc in it and a light wedge
 * over it sized by the fraction.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download's progress as a pie: the share done is a filled sector starting at twelve o'clock. */
public class SectorProgressView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Share done, from 0 to 1; it starts at 0, which draws only the disc.
     */
    private float fraction;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.argb(0x66, 0, 0, 0));
        sectorPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }

    /** done of total bytes; a total of 0 or less shows nothing done. */
    public void setProgress(long done, long total) {
        // For example, 30 of 120 gives 0.25; done beyond total clamps to 1 and negative done to 0.
        fraction = total <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) done / total));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle's side is the smaller inner dimension; a 100×60 view with no padding gets
        // size 60 and left 20.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawOval(oval, backgroundPaint);
        // Starts at -90°, which is twelve o'clock, and sweeps clockwise; 0.25 sweeps 90° to three
        // o'clock. useCenter true closes the arc into a wedge.
        canvas.drawArc(oval, -90f, 360f * fraction, true, sectorPaint);
    }
}
