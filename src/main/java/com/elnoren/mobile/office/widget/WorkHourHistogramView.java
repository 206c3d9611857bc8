/*
 * Draws one histogram column. The column has a label near the bottom and the hours as text at the
 * top. It also has a track sized to the required hours, a filled bar sized to the actual hours,
 * and a dot marking the base hours. bindData converts hours to pixels through ChartDimens and has
 * to run before drawing; onDraw draws nothing while label is empty. startAnimation then regrows
 * barHeight from 0, and setSelect switches to the outlined, orange-text look.
 */
package com.elnoren.mobile.office.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class WorkHourHistogramView extends View {
    public String valueText;
    public String label;
    /**
     * All three hold pixels after bindData; baseHeight briefly holds raw hours there before being
     * converted.
     */
    public float baseHeight, barHeight, scaledMaxHeight;
    public float density;
    public ValueAnimator animator;
    public boolean selected;
    /**
     * Full chart height in pixels from the required hours; every vertical position in drawBar is
     * measured up from it.
     */
    public float chartHeight;

    public WorkHourHistogramView(Context context) {
        super(context);
        initDensity();
    }

    public WorkHourHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public WorkHourHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDensity();
    }

    public void initDensity() {
        density = getResources().getDisplayMetrics().density;
    }

    public void bindData(float requiredWorkHours, float baseWorkHours, String label, float actualWorkHours) {
        this.baseHeight = baseWorkHours;
        this.label = label;
        // String.valueOf of a float always shows a decimal, for example 8f gives "8.0" and 8.5f
        // gives "8.5".
        this.valueText = String.valueOf(actualWorkHours);
        density = getResources().getDisplayMetrics().density;
        chartHeight = ChartDimens.chartHeightPx(density, requiredWorkHours);
        scaledMaxHeight = ChartDimens.barHeightPx(density, requiredWorkHours);
        barHeight = ChartDimens.barHeightPx(density, actualWorkHours);
        this.baseHeight = ChartDimens.barHeightPx(density, baseWorkHours);
    }

    public void cancelAnimation() {
        stopAnimator();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float xPadding = 17 * density;
        // Padding is 17dp left, 19dp top and 15dp bottom; drawBar reads these paddings for its x
        // start, text baseline and bar baseline.
        setPadding((int) xPadding, (int) (19 * density), 0, (int) (15 * density));
    }

    public final Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(density * 0.5f);
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(label)) {
            drawBar(canvas);
        }
    }

    public void drawBar(Canvas canvas) {
        // The bar baseline sits 22dp plus the bottom padding above chartHeight; for example, at
        // density 2 with chartHeight 400 and 30 px bottom padding, startY is 400 - 74 = 326.
        float barBottomPadding = 22 * density + getPaddingBottom();
        float textBaseLineY = 17f * density;
        float textTopBaseline = 19 * density + getPaddingTop();
        float viewWidth = 46 * density;
        float startX = getPaddingLeft();
        float startY = chartHeight - barBottomPadding;
        // btnBgRect's top field holds the baseline and its bottom field the point baseHeight above
        // it, since RectF keeps the order it is given; the bars and the dot use those two fields.
        final float endY = startY - baseHeight;
        final float endX = 13 * density + getPaddingLeft();
        RectF btnBgRect = new RectF(startX, startY, endX, endY);
        if (this.selected) {
            // Outline drawn around the selected column
            Paint bgPaint = createPaint();
            bgPaint.reset();
            bgPaint.setStrokeWidth(density);
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setColor(ChartDimens.ChartTextValues.BLUE_COLOR);
            float borderStartX = density;
            float borderEndX = chartHeight - textBaseLineY;
            float borderWidth = density;
            float borderHeight = getPaddingTop();
            float borderOffsetX = density * 5f;
            float borderTopOffsetY = density * 5f;
            float borderInset = density;
            RectF btnBgLineRect = new RectF(
                    borderStartX,
                    borderEndX + borderOffsetX / 2,
                    borderWidth * 46 - borderStartX,
                    (borderHeight - borderTopOffsetY) / 2
            );
            canvas.drawRoundRect(btnBgLineRect, borderInset * 10, borderInset * 10, bgPaint);
        }

        // measureText returns the bounds and a paint set up for that text; both texts are centred
        // in a 46dp column width.
        Object[] objects = measureText(label, 12, selected ? ChartDimens.ChartTextValues.ORANGE_COLOR : ChartDimens.ChartTextValues.GRAY_TEXT_COLOR);
        Rect rect_1 = (Rect) objects[0];
        Paint paint = (Paint) objects[1];
        float offsetX = (viewWidth - rect_1.width()) / 2;
        canvas.drawText(label, offsetX, (chartHeight - 15 * density) - rect_1.height() / 2f, paint);

        objects = measureText(valueText, 10, selected ? ChartDimens.ChartTextValues.ORANGE_COLOR : ChartDimens.ChartTextValues.DARK_TEXT_COLOR);
        Rect rect_2 = (Rect) objects[0];
        paint = (Paint) objects[1];
        offsetX = (viewWidth - rect_2.width()) / 2;
        // The value text is drawn at half of 19dp plus the top padding, above the bars.
        canvas.drawText(valueText, offsetX, textTopBaseline / 2, paint);

        // The bars reuse the value-text paint with new colours. They start 15.5dp from the left
        // and are 15dp wide. Both grow upward from the baseline: the track by scaledMaxHeight and
        // the fill by barHeight.
        startX = 15.5f * density;
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ChartDimens.ChartTextValues.BACKGROUND_COLOR);
        RectF backgroundRect = new RectF(startX, btnBgRect.top, startX + 15 * density,
                chartHeight - scaledMaxHeight - barBottomPadding);
        canvas.drawRoundRect(backgroundRect, 8 * density, 8 * density, paint);
        paint.setColor(ChartDimens.ChartTextValues.ORANGE_COLOR);
        RectF btnRect = new RectF(startX, btnBgRect.top, startX + 15 * density,
                chartHeight - barHeight - barBottomPadding);
        canvas.drawRoundRect(btnRect, 8 * density, 8 * density, paint);
        float bottom = btnBgRect.bottom;
        paint.setColor(ChartDimens.ChartTextValues.TEAL_COLOR);
        // The dot is centred horizontally in the 46dp column at baseHeight above the baseline.
        canvas.drawCircle(viewWidth / 2, bottom, 2 * density, paint);
    }

    /**
     * text must be non-null because its length is read; the array holds the Rect first and the
     * Paint second.
     */
    public final Object[] measureText(String text, int textSize, int textColor) {
        Paint paint = createPaint();
        paint.setColor(textColor);
        paint.setTextSize(textSize * density);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return new Object[]{rect, paint};
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        postInvalidate();
    }

    /**
     * Each frame replaces barHeight and requests a redraw from any thread.
     */
    private void onAnimate(ValueAnimator animation) {
        barHeight = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    public final void startAnimation(float targetHeight) {
        // Grows barHeight from 0 to targetHeight over 350ms, replacing the value set in bindData.
        // Each call cancels the previous animator before assigning a new one.
        stopAnimator();
        animator = ValueAnimator.ofFloat(0, targetHeight);
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this::onAnimate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
            }
        });
        animator.start();
    }

    /**
     * Nulling after cancel makes repeated calls harmless.
     */
    public final void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

}
