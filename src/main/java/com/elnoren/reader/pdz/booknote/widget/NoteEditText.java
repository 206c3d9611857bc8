/*
 * Edit box that can rule horizontal lines across its visible area, like lined paper, after the
 * text is drawn. The lines are recomputed from the current scroll offset and line height on every
 * draw, and changing the line switch or colour triggers a redraw.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class NoteEditText extends AppCompatEditText {
    public Paint linePaint;
    /**
     * Lines are on by default.
     */
    public boolean hasLine = true;

    public NoteEditText(Context context) {
        super(context);
        initPaint();
    }

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void drawLines(Canvas canvas) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int scrollY = getScrollY();
        int right = getScrollX() + getWidth();


        int start = scrollY - paddingTop;
        int low = scrollY + getHeight() - paddingBottom;
        int lineHeight = getLineHeight();
        // Places lines at paddingTop + k*lineHeight in content coordinates. Java's % keeps the
        // dividend's sign, which makes this work unscrolled: scrollY 0, paddingTop 10, lineHeight
        // 40 gives -10 % 40 = -10, so the first line is at 0+40+10 = 50. With scrollY 100 it gives
        // 90 % 40 = 10, so the first line is at 100+40-10 = 130 = 10+3*40.
        start = start % lineHeight;
        start = scrollY + lineHeight - start;
        // Drawing stops above the bottom padding edge of the visible area.
        for (int i = start; i < low; i += lineHeight) {
            canvas.drawLine(0, i, right, i, linePaint);
        }
    }

    public final void initPaint() {
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        // A 1 px line.
        linePaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasLine) {
            drawLines(canvas);
        }
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
        this.invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        this.invalidate();
    }
}
