/*
 * Draws a radio button as a round color swatch instead of the usual button graphics, with an
 * optional text label below it. Each constructor ends by calling init to build the paints. onDraw
 * uses the current color and the checked state on every redraw. The color comes from the
 * two-argument constructor or from setColor, and the label comes from the XML attribute.
 */
package com.elnoren.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;

public class ColorItemView extends AppCompatRadioButton {

    public Paint textPaint;
    public Paint fillPaint;

    /**
     * Drawn only while checked, as a half-transparent black ring over the edge of the swatch.
     */
    public int strokeColor;
    public int strokeWidth;

    public String text;
    public int color = Color.WHITE;


    public ColorItemView(Context context) {
        super(context);
        init();
    }

    /**
     * Every constructor calls this. The attribute constructor reads text before calling it and the
     * color constructor assigns color before it, and init touches neither field.
     */
    public final void init() {
        strokeWidth = (int) DimensionUtils.dpToPx(getContext(), 3);
        strokeColor = Color.argb(128, 0, 0, 0);
        fillPaint = new Paint();
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAntiAlias(true);
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(51, 51, 51));
    }

    /**
     * At a fixed 36 by 60 dp, onDraw's circle takes the top 36 dp square, and the rest leaves room
     * below for the label.
     */
    public ColorItemView(Context context, int color) {
        super(context);
        setWidth((int) DimensionUtils.dpToPx(getContext(), 36));
        setHeight((int) DimensionUtils.dpToPx(getContext(), 60));
        this.color = color;
        init();
    }

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.color_item_view);
        text = a.getString(R.styleable.color_item_view_text);
        init();
        // The TypedArray is recycled only after the label string has been read out of it.
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The circle fits the smaller side, and the stroke width is taken off so a stroked edge
        // stays inside. For example, 108 by 180 px with a 9 px stroke gives size 108, center 54
        // and radius 49; the stroke reaches 53.5 px, within the 54 px half-width.
        int size = Math.min(getWidth(), getHeight());

        int radius = (size - strokeWidth) / 2;
        int center = size / 2;
        fillPaint.setColor(color);
        // When checked, the swatch is first filled and stroked in its own color, and then a
        // stroke-only pass in strokeColor on the same circle leaves a dark ring over that edge.
        if (isChecked()) {
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            fillPaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(center, center, radius, fillPaint);
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(strokeColor);
            canvas.drawCircle(center, center, radius, fillPaint);
        } else {
            fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center, center, radius, fillPaint);
        }

        if (text != null) {
            // The baseline is 18 dp below the bottom of the square holding the circle. textPaint
            // is center-aligned, so the label is centered under the swatch.
            int y = (int) (size + DimensionUtils.dpToPx(getContext(), 18));
            canvas.drawText(text, center, y, textPaint);
        }
    }

    public void setColor(int color) {
        this.color = color;
    }
}
