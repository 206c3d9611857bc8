/*
 * Draws text with a faint outline. onDraw first strokes the text in strokeColor at strokeWidth,
 * centred horizontally on the baseline, and then lets the normal TextView drawing fill the glyphs
 * on top.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MeetWaterTextView extends AppCompatTextView {
    /**
     * ARGB colour: black with alpha 0x14.
     */
    public int strokeColor = 0x14000000;
    /**
     * Stroke width in pixels, passed directly to Paint.setStrokeWidth.
     */
    public int strokeWidth = 2;
    public TextPaint strokePaint;

    public MeetWaterTextView(Context context) {
        super(context);
    }

    public MeetWaterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetWaterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float measureTextWidth(String content) {
        // Layout.getDesiredWidth measures the text as a single unwrapped line with the current
        // paint.
        return Layout.getDesiredWidth(content, getPaint());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Created on the first draw and reused on later draws.
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        Paint paint = getPaint();
        // 复制原Paint的属性
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setTypeface(paint.getTypeface());
        strokePaint.setFlags(paint.getFlags());
        strokePaint.setAlpha(paint.getAlpha());

        // 修改字体颜色和描边宽度
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getStrokeColor());
        strokePaint.setStrokeWidth(getStrokeWidth());
        String content = getText().toString();
        float width = strokePaint.measureText(content);
        // x = (view width − text width) / 2; for example, a 300 px view and 200 px text start at
        // 50. Drawing before super.onDraw lets the fill cover the inner half of the stroke.
        canvas.drawText(content, (getWidth() - width) / 2, getBaseline(), strokePaint);
        super.onDraw(canvas);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
