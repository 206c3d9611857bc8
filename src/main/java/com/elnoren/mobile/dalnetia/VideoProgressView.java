/*
 * A ProgressBar that draws its progress as a centered percentage label over the bar. setProgress
 * and refreshText keep the label in step with the progress value, and onDraw paints the label
 * after the bar itself.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VideoProgressView extends ProgressBar {
    public String text = "";
    public Paint paint;

    public VideoProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoProgressView(Context context) {
        super(context);
        initPaint();
    }

    public final void initPaint() {        //初始化画笔
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(34);
    }

    /**
     * 文字刷新.
     */
    public void refreshText() {
        setText(getProgress());
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制文字
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);    //计算文字宽高
        // drawText puts the baseline at y and the text bounds sit mostly above it, so subtracting
        // the bounds' center places the text's middle at the view's middle.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
    }

    /**
     * 更新文字.
     *
     * @param progress
     */
    public void setText(int progress) {
        // The percent is truncated to an int: progress 1 of max 3 gives 33.3, shown as "33 %".
        int percent = (int) ((progress * 1.0 / this.getMax()) * 100);        //计算百分比
        text = String.valueOf(percent) + " %";                    //设置进度文字
    }
}
