/*
 * Draws the vertical ruler beside the histogram columns. It fills a block from the baseline up to
 * the base hours and draws ticks every 5dp up to the maximum, with every fifth tick labelled.
 * computeDimens turns maxWorkHours and baseWorkHours into pixels through ChartDimens, and
 * setWorkHours reruns it and redraws. The baseline offset of 22dp + 15dp equals the column view's
 * 22dp plus its 15dp bottom padding.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WorkHourRulesView extends View {

    // region dimensions

    public float lineWidth;
    public float baseStep;
    public float viewHeight;
    public float density;
    /**
     * Defaults used by computeDimens in the constructors until setWorkHours supplies real values.
     */
    public float maxWorkHours = 12;
    public float baseWorkHours = 8;

    // endregion

    public WorkHourRulesView(Context context) {
        super(context);
        computeDimens();
    }

    public WorkHourRulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeDimens();
    }

    public WorkHourRulesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        computeDimens();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setPadding(0, (int) (19 * density), 0, 0);
    }

    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(density * 0.5f);
        return paint;
    }

    public final void computeDimens() {
        density = getResources().getDisplayMetrics().density;
        viewHeight = ChartDimens.chartHeightPx(density, maxWorkHours);
        baseStep = ChartDimens.barHeightPx(density, baseWorkHours);
        lineWidth = 13 * density;
    }

    public void setWorkHours(float maxWorkHours, float baseWorkHours) {
        this.maxWorkHours = maxWorkHours;
        this.baseWorkHours = baseWorkHours;
        computeDimens();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A non-positive maximum draws nothing.
        if (maxWorkHours > 0) {
            drawRules(canvas);
        }
    }

    public final void drawRules(Canvas canvas) {
        final float pad = 17 * density;
        // Distance from the view height up to the baseline, the same 37dp at which
        // WorkHourHistogramView starts its bars.
        final float offsetY = 22 * density + 15 * density;
        Paint paint = createPaint();
        paint.setColor(ChartDimens.ChartLineValues.HIGHLIGHT_COLOR);
        float startY = viewHeight - offsetY;
        float endY = startY - baseStep;
        float startX = pad;
        float endX = pad + lineWidth;
        RectF btnBgRect = new RectF(startX, startY, endX, endY);
        canvas.drawRect(btnBgRect, paint);
        Paint linePaint = createPaint();
        linePaint.setColor(ChartDimens.ChartLineValues.LINE_COLOR);
        linePaint.setTextSize(12 * density);
        // Tick count from ChartDimens; the loop is inclusive, so for example 60 gives 61 ticks
        // labelled 0 to 12 by integer division of i by 5.
        int line = ChartDimens.toBarUnits(maxWorkHours);
        float yStep = 5 * density;
        for (int i = 0; i <= line; i++) {
            // Every fifth tick is a labelled full-width line, the rest are half-width
            if (i % 5 == 0) {
                String text = String.valueOf(i / 5);
                Rect rect = new Rect();
                linePaint.getTextBounds(text, 0, text.length(), rect);
                // Despite the name this is an x position, centring the label in the 17dp left pad.
                float tTop = (pad - rect.width()) / 2;
                float tBottom = viewHeight - i * yStep;
                canvas.drawText(text, tTop, tBottom + rect.height() / 2f - offsetY, linePaint);
                float centerTop = viewHeight - i * yStep - offsetY;
                canvas.drawLine(startX, centerTop, pad + lineWidth, centerTop, linePaint);
            } else {
                // Unlabelled ticks start halfway across the line width, so they are half as long
                // as the labelled ones.
                canvas.drawLine(lineWidth / 2 + pad,
                        viewHeight - i * yStep - offsetY,
                        pad + lineWidth,
                        viewHeight - i * yStep - offsetY,
                        linePaint);
            }
        }
    }

    public float getViewHeight() {
        return viewHeight;
    }

}
