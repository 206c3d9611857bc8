/*
 * Paints for outlined text: a white 1.5 dp stroke with a soft shadow, and a TextPaint fill whose
 * typeface, size, color and percent alpha are set afterwards through the setters.
 */
package paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.elnoren.android.util.DimensionUtils;

public class TextOutlinePaints extends BasePaints {

    public TextOutlinePaints(Context context) {
        super(context);
    }

    @Override
    public void initPaints(Context context) {
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setShadowLayer(6, 1, 1, Color.parseColor("#40000000"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DimensionUtils.dpToPx(context,1.5f));

        fillPaint = new TextPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setAntiAlias(true);
        if (fillPaint instanceof TextPaint) {
            ((TextPaint) fillPaint).density = context.getResources().getDisplayMetrics().density;
        }
        // This later call wins, so the fill ends up left-aligned.
        fillPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void setTypeface(Typeface typeface) {
        fillPaint.setTypeface(typeface);
    }

    public void setColor2(String color,
                          int alpha) {
        // parseColor throws IllegalArgumentException on an unknown color string. Alpha is set
        // afterwards, so it overrides any alpha in the string; e.g. "#80FF0000" with 100 ends
        // fully opaque.
        fillPaint.setColor(Color.parseColor(color));
        fillPaint.setAlpha(toAlpha(alpha));
    }

    public void setTextSize(float textSize) {
        fillPaint.setTextSize(textSize);
    }
}
