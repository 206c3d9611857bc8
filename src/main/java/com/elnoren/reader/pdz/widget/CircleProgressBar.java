/*
 * Draws its own spinner in place of the ProgressBar look: a full grey ring with a 45° white arc on
 * top. The arc advances 10° per frame, and each onDraw posts the next redraw 30 ms later, so the
 * arc keeps turning for as long as the view is drawn.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnoren.android.util.DimensionUtils;

public class CircleProgressBar extends ProgressBar {
    
    public RectF rect;
    public Paint paint;
    // 0度角计为3点钟方向
    // 后背弧的颜色
    public int colorBack;
    // 前景弧的颜色
    public int colorFront;
    // 前景弧的起始角度
    public int startAngle = 0;
    // 前景弧的游标覆盖角度
    public int sweepAngle = 45;
    // 弧宽
    public int strokeWidth = 2;
    
    public CircleProgressBar(Context context) {
        super(context);
        initParams();
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams();
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams();
    }
    
    /**
     * Draws the full 360° ring in the back color, then resets the paint so the next draw starts
     * from defaults.
     */
    public final void drawBackground(Canvas canvas, RectF rectf) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorBack);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(rectf, 0, 360, false, paint);
        canvas.restore();
        resetPaint();
    }
    
    /**
     * Draws the arc from startAngle over sweepAngle degrees with the same stroke, then resets the
     * paint.
     */
    public final void drawProgressArc(Canvas canvas, RectF rectf) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorFront);
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        canvas.drawArc(rectf, startAngle, sweepAngle, false, paint);
        canvas.restore();
        resetPaint();
    }
    
    /**
     * Runs once from every constructor. strokeWidth holds 2 from its initializer, so the converted
     * pixel width is fixed here, and any later change to strokeWidth is used as raw pixels.
     */
    public final void initParams() {
        colorBack = Color.rgb(0x87, 0x8a, 0x8c);
        colorFront = Color.rgb(0xFF, 0xFF, 0xFF);
        // 将dpi宽度转换成pix
        strokeWidth = (int) DimensionUtils.dpToPx(getContext(), strokeWidth);
        rect = new RectF();
        initPaint();
    }
    
    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.TRANSPARENT);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }
    
    public final void resetPaint() {
        // reset clears color, style and stroke width, and initPaint then replaces the paint with a
        // fresh anti-aliased Paint.
        paint.reset();
        initPaint();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        // The ring is inset by the stroke width plus the padding on each side, so the stroke stays
        // inside the view bounds.
        rect.set(strokeWidth + getPaddingLeft(), strokeWidth
                        + getPaddingTop(),
                getWidth() - strokeWidth - getPaddingRight(),
                getHeight() - strokeWidth - getPaddingBottom());
        drawBackground(canvas, rect);
        drawProgressArc(canvas, rect);
        // Moving 10° per 30 ms frame gives about one full turn every 1.1 s. The modulo wraps 350 +
        // 10 = 360 back to 0.
        startAngle += 10;
        postInvalidateDelayed(30);
        startAngle = startAngle % 360;
    }
}
