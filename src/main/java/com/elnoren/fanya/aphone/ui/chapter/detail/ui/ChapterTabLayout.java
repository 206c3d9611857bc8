/*
 * Tab layout that draws a light gray 1 dp line along its bottom edge after the normal tab drawing.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class ChapterTabLayout extends TabLayout {
    public Paint indicatorPaint;
    public int indicatorOffset;

    public ChapterTabLayout(Context context) {
        this(context, null);
    }


    public final int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 1 dp at density 2.75 gives 3.25, which truncates to 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public ChapterTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChapterTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xffd2d2d2);
        indicatorOffset = dpToPx(context, 1);
        indicatorPaint.setStrokeWidth(indicatorOffset);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on y, so a 3 px line on a 100 px view spans 95.5 to 98.5. The end
        // x adds scrollX so the line reaches the visible right edge when the tabs are scrolled.
        float y = getHeight() - indicatorOffset;
        canvas.drawLine(0, y, getWidth() + getScrollX(), y, indicatorPaint);
    }
}
