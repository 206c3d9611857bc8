/*
 * A custom View that builds two anti-aliased fill paints and keeps its current width and height,
 * which the private drawing helpers use as the bounds of a rectangle covering the whole view.
 * Measuring, drawing and touch handling pass straight to View's defaults.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class LightNessView extends View {

    private Paint progressPaint;
    private Paint thumbPaint;
    private int progressWidth;
    private int progressColor;
    /**
     * Cached view height and width. Both are 20 until onSizeChanged replaces them with the
     * laid-out size.
     */
    private int D_H = 20, D_W =20;

    public LightNessView(Context context) {
        this(context, null);
    }

    public LightNessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightNessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig(attrs);
    }

    /**
     * Gives the progress paint a 2px stroke width and a starting blue colour, and makes the thumb
     * paint white.
     */
    private void initConfig(AttributeSet attrs) {
        progressPaint = createPaint();
        progressPaint.setStrokeWidth(2.0f);
        progressPaint.setColor(Color.BLUE);

        thumbPaint = createPaint();
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * Shared setup for both paints: anti-aliasing, fill style, and round caps and joins. Each call
     * returns a new Paint, so recolouring one paint never affects the other.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        D_H = h;
        D_W = w;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Recolours the shared progress paint to gray before filling. A later draw with this paint
     * stays gray unless it is recoloured first, as drawProgress does with blue.
     */
    private void drawBg(Canvas canvas) {
        Rect rect = new Rect(0,0,D_W,D_H);
        progressPaint.setColor(Color.GRAY);
        canvas.drawRect(rect,progressPaint);

    }

    private void drawProgress(Canvas canvas) {
        Rect rect = new Rect(0,0,D_W,D_H);
        progressPaint.setColor(Color.BLUE);
        canvas.drawRect(rect,progressPaint);
    }

    private void drawThumb(Canvas canvas) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
