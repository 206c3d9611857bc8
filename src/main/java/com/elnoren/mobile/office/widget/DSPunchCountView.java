/*
 * Draws two concentric top half-ring gauges for the clock-in and clock-out ratios, with a title
 * and a "punched/total" count centred below them. setCounts builds the count text, rounds each
 * ratio to two decimals and animates the two sweep angles from 0 to ratio × 180 degrees over one
 * second. Every animation frame posts a redraw, and onDraw reads the current angles and text.
 * Sizes come from the display density read once at construction.
 */
package com.elnoren.mobile.office.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.gartetor.util.StringUtils3;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DSPunchCountView extends View {

    /**
     * Ring thickness in dp, turned into pixels by initMetrics.
     */
    public static final float STROKE_DP = 16;
    public static final float SMALL_TEXT_SIZE = 12;
    public static final float LARGE_TEXT_SIZE = 19;
    public static final String TITLE_TEXT = "打卡人数/总人数";
    public static final int BLUE_COLOR = Color.parseColor("#ff006CE2");
    public static final int TEAL_COLOR = Color.parseColor("#ff2EBCBF");
    public static final int GRAY_COLOR = Color.parseColor("#ffC0C0C3");
    public static final int DARK_COLOR = Color.parseColor("#ff202020");
    /**
     * The text shown before setCounts runs; onDraw draws nothing at all while it is empty.
     */
    public String countText = "0/0";
    public float density, sweepAngle1, sweepAngle2, strokeWidth;
    public ValueAnimator sweepAnimator1, sweepAnimator2;
    public float ratio1 = 0, ratio2 = 0;
    public DSPunchCountView(Context context) {
        super(context);
        initMetrics();
    }

    public DSPunchCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public DSPunchCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!StringUtils3.isEmpty(countText)) {
            drawContent(canvas);
        }
    }

    public final void drawContent(Canvas canvas) {
        // The arcs are sized from the width only; the height matters just for placing the text.
        float drawingSize = getWidth() - strokeWidth;
        Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);

        // The rectangle is inset by half the stroke so the stroke stays inside the view. At
        // density 3 with a width of 600 px, the stroke is 48 px and the rect runs from 24 to 576.
        RectF outerArc = new RectF(strokeWidth / 2.0f, strokeWidth / 2.0f, drawingSize + strokeWidth / 2.0f, drawingSize + strokeWidth / 2.0f);
        arcPaint.setColor(Color.parseColor("#F5F5F5"));
        // A start angle of -180 is the left point, and a 180-degree sweep runs clockwise over the
        // top. The grey track is drawn first and the coloured progress over it.
        canvas.drawArc(outerArc, -180, 180, false, arcPaint);
        arcPaint.setColor(BLUE_COLOR);
        canvas.drawArc(outerArc, -180, sweepAngle1, false, arcPaint);


        // The inner ring is inset by one stroke plus 1 dp. In the example above its rect starts at
        // 72 + 3 = 75 with a side of 552 - 96 - 6 = 450 px, which leaves a 3 px (1 dp) gap between
        // the rings.
        RectF innerArc = new RectF(strokeWidth / 2.0f + strokeWidth + density, strokeWidth / 2.0f + strokeWidth + density,
                drawingSize - strokeWidth * 2 - density * 2 + (strokeWidth / 2.0f + strokeWidth + density), drawingSize - strokeWidth * 2 - density * 2 + (strokeWidth / 2.0f + strokeWidth + density));
        arcPaint.setColor(Color.parseColor("#F5F5F5"));
        canvas.drawArc(innerArc, -180, 180, false, arcPaint);
        arcPaint.setColor(TEAL_COLOR);
        canvas.drawArc(innerArc, -180, sweepAngle2, false, arcPaint);
        arcPaint.reset();

        // Returns the measured text bounds and the paint together, as an array of two objects.
        Object[] objects = buildTextPaint(TITLE_TEXT, SMALL_TEXT_SIZE, GRAY_COLOR);
        Rect rect = (Rect) objects[0];
        Paint paint = (Paint) objects[1];
        float textWidth = rect.width();
        float textX = (getWidth() - textWidth) / 2.0f;
        // The title baseline sits half its text height above the bottom edge.
        canvas.drawText(TITLE_TEXT, textX, getHeight() - rect.height() / 2.0f, paint);

        objects = buildTextPaint(countText, LARGE_TEXT_SIZE, DARK_COLOR);
        paint.reset();
        paint = (Paint) objects[1];
        Rect rect1 = (Rect) objects[0];
        textWidth = rect1.width();
        textX = (getWidth() - textWidth) / 2.0f;
        // The count baseline is raised above the title by the title's height, half its own height
        // and 5 dp.
        canvas.drawText(countText, textX, getHeight() - rect.height() - rect1.height() / 2.0f - density * 5, paint);
    }

    public final Object[] buildTextPaint(String text, float textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize * density);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new Object[]{rect, paint};
    }

    public final void initMetrics() {
        density = getResources().getDisplayMetrics().density;
        strokeWidth = density * STROKE_DP;
    }

    public void cancelAnimators() {
        if(sweepAnimator1 != null) {
            sweepAnimator1.cancel();
            sweepAnimator1 = null;
        }

        if(sweepAnimator2 != null) {
            sweepAnimator2.cancel();
            sweepAnimator2 = null;
        }
    }

    /**
     * Each ratio is rounded to two decimals, half up. For example, 7 of 9 users gives 0.78 and a
     * sweep of 140.4 degrees. The ratios are computed only when the total is positive.
     */
    public void setCounts(int clockInCount, int clockOutCount, int punchCount, int totalUserCount) {
        countText = punchCount + "/" + totalUserCount;

        BigDecimal dividend = new BigDecimal(clockInCount);
        BigDecimal dividend2 = new BigDecimal(clockOutCount);

        BigDecimal divisor = new BigDecimal(totalUserCount);
        if (totalUserCount > 0) {
            try {
                ratio1 = dividend.divide(divisor, 2, RoundingMode.HALF_UP).floatValue();
                ratio2 = dividend2.divide(divisor, 2, RoundingMode.HALF_UP).floatValue();
            } catch (Exception ex) {
                ratio1 = 0;
                ratio2 = 0;
            }
        }

        sweepAnimator1 = ValueAnimator.ofFloat(0, ratio1 * 180);
        sweepAnimator1.setDuration(1000);
        sweepAnimator1.setInterpolator(new DecelerateInterpolator());
        sweepAnimator1.addUpdateListener(this::onSweep1Update);
        sweepAnimator1.start();

        sweepAnimator2 = ValueAnimator.ofFloat(0, ratio2 * 180);
        sweepAnimator2.setDuration(1000);
        sweepAnimator2.setInterpolator(new DecelerateInterpolator());
        sweepAnimator2.addUpdateListener(this::onSweep2Update);
        sweepAnimator2.start();
    }

    /**
     * Stores the animated angle and requests a redraw, which reads it in drawContent.
     */
    private void onSweep1Update(ValueAnimator animation) {
        sweepAngle1 = (Float) animation.getAnimatedValue();
        postInvalidate();
    }

    private void onSweep2Update(ValueAnimator animation) {
        sweepAngle2 = (Float) animation.getAnimatedValue();
        postInvalidate();
    }
}
