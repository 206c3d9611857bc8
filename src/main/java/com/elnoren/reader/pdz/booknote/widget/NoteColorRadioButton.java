/*
 * Draws a radio button as a colour swatch: a circle filled with the configured colour, with an
 * optional centred caption below it. When the button is checked, a half-transparent black ring is
 * drawn over the circle's outer band. Colour and caption come from styled XML attributes, with
 * white as the colour's default. The paints are built once at construction and reused in every
 * draw.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.reader.R;

public class NoteColorRadioButton extends AppCompatRadioButton {

    public int color;
    public int strokeWidth;
    public int shadowColor;
    public Paint circlePaint;
    public Paint textPaint;
    public String text;

    public NoteColorRadioButton(Context context) {
        this(context, null);
    }

    public NoteColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lib_reader_NoteColorButton);
            // Without attrs (the one-argument constructor) color stays 0, which is fully
            // transparent, and text stays null.
            color = ta.getColor(R.styleable.lib_reader_NoteColorButton_lib_reader_ncb_color, Color.WHITE);
            text = ta.getString(R.styleable.lib_reader_NoteColorButton_lib_reader_ncb_text);
            ta.recycle();
        }
        initPaints();
    }

    public int getColor() {
        return color;
    }

    public final void initPaints() {
        strokeWidth = (int) DimensionUtils.dpToPx(getContext(), 3.0F);
        // Alpha 128 of 255, so the ring over a checked swatch is half-transparent black.
        shadowColor = Color.argb(128, 0, 0, 0);
        circlePaint = new Paint();
        textPaint = new Paint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setAntiAlias(true);
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 14.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(51, 51, 51));
    }

    @Override
    public void onDraw(Canvas canvas) {
        int s = Math.min(getWidth(), getHeight());
        // The radius leaves room for the stroke. For example, a 48 px square with a 9 px stroke
        // (3dp at density 3) gives radius (48-9)/2 = 19 and centre 24, so the stroke's outer edge
        // reaches 19+4.5 = 23.5 and stays inside.
        int radius = (s - strokeWidth) / 2;
        int center = s / 2;
        circlePaint.setColor(color);
        // Checked: first a filled circle with a stroke in the swatch colour, then the stroke alone
        // in shadowColor, so the outer band darkens while the inside keeps the colour.
        if (isChecked()) {
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            circlePaint.setStrokeWidth(strokeWidth);
            canvas.drawCircle(center, center, radius, circlePaint);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(shadowColor);
            canvas.drawCircle(center, center, radius, circlePaint);
        } else {
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center, center, radius, circlePaint);
        }
        if (text != null) {
            // The baseline sits 18dp below the square of side s, so the caption falls inside the
            // view only when the view is taller than it is wide by enough.
            int textY = (int) (s + DimensionUtils.dpToPx(getContext(), 18.0F));
            canvas.drawText(text, center, textY, textPaint);
        }
    }

    /**
     * No invalidate here, so the new colour shows at the next redraw.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
