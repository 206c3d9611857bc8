/*
 * Draws a dashed horizontal line that marks average work hours, with an icon at its left end,
 * scaled against a chart height for the maximum hours. setWorkHours reads the display metrics,
 * converts both hour values to pixels through ChartDimens and requests a redraw. onDraw paints
 * only once that height is positive. onSizeChanged sets the padding, and its bottom value shifts
 * the line upward.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AVGWorkHoursView extends View {

    public float density;
    public float screenWidth;
    public float maxHeight;
    public float maxBarValue;
    public float avgHours;

    public AVGWorkHoursView(Context context) {
        super(context);
    }

    public AVGWorkHoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AVGWorkHoursView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(density);
        paint.setColor(ChartDimens.ChartPrimaryValues.ACCENT_COLOR);
        return paint;
    }

    public final void drawBars(Canvas canvas) {
        // This is the line's offset from the bottom: at density 2, with the 30 px bottom padding
        // set in onSizeChanged, it is 44 + 30 = 74 px.
        float barBottomGap = 22 * density + getPaddingBottom();

        Paint paint = createPaint();
        paint.setColor(ChartDimens.ChartPrimaryValues.ACCENT_COLOR);
        // The icon's top edge sits 3.5 dp above the line, and the bitmap is decoded from resources
        // on every draw.
        float y = maxHeight - avgHours - barBottomGap - (density * 7 / 2);
        Bitmap avgWorkBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.mipmap.icon_avg_work_hours);
        canvas.drawBitmap(avgWorkBitmap, 0, y, paint);
        float barWidth = 4 * density;
        float barCount = screenWidth / density;
        float barTop = maxHeight - avgHours - barBottomGap;
        float startR = 2 * density;
        // 画平均工时虚线
        RectF preRect = null;
        // Each dash is 4 dp wide and half a dp thick, and starts 2 dp after the previous one ends.
        // At density 2 the first dash spans x 4 to 12, the second 16 to 24, and so on.
        for (int i = 0; i < barCount; i++) {
            if (preRect == null) {
                preRect = new RectF(startR, barTop, startR + barWidth, barTop - density / 2);
                canvas.drawRect(preRect, paint);
            } else {
                preRect = new RectF(preRect.right + startR, barTop, preRect.right + barWidth + startR,
                        barTop - density / 2);
                canvas.drawRect(preRect, paint);
            }

        }
    }

    public void setWorkHours(float maxWorkHours, float workHours) {
        final DisplayMetrics d = getResources().getDisplayMetrics();
        density = d.density;
        screenWidth = d.widthPixels;
        maxHeight = ChartDimens.chartHeightPx(density, maxWorkHours);
        maxBarValue = ChartDimens.barHeightPx(density, maxWorkHours);
        avgHours = ChartDimens.barHeightPx(density, workHours);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // maxHeight stays 0 until setWorkHours runs, so nothing is drawn before data arrives.
        if (maxHeight > 0) {
            drawBars(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 设置内边距
        density = getResources().getDisplayMetrics().density;
        int left = (int) (17 * density);
        int top = (int) (19 * density);
        int right = 0;
        int bottom = (int) (density * 15);
        setPadding(left, top, right, bottom);
    }

}
