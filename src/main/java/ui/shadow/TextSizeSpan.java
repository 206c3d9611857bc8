/*
 * Draws its text at a fixed sp size, converted to pixels through the application context, in place
 * of the size of the surrounding text, and centers it vertically in the line. getSize measures the
 * span's width and draw paints it, each with a copy of the incoming paint set to that size.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.AppLifecycleManager;

public class TextSizeSpan extends ReplacementSpan {

    public int textSizeSp;

    public TextSizeSpan(int spValue) {
        this.textSizeSp = spValue;
    }

    public final TextPaint createTextPaint(Paint paint) {
        TextPaint newPaint = new TextPaint(paint);
        // A new paint each call keeps the caller's paint, and so the rest of the line, at its own
        // size.
        newPaint.setTextSize(DimensionUtils.spToPx(AppLifecycleManager.getInstance().getApplication(), textSizeSp));
        return newPaint;
    }

    @Override
    public int getSize(@Nullable Paint paint, CharSequence charSequence, @IntRange(from = 0) int start, @IntRange(from = 0) int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
        CharSequence content = charSequence.subSequence(start, end);
        Paint p = createTextPaint(paint);
        return (int) p.measureText(content.toString());
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence charSequence, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        CharSequence content = charSequence.subSequence(start, end);
        Paint p = createTextPaint(paint);
        Paint.FontMetricsInt fmi = p.getFontMetricsInt();
        // Moves the baseline so the middle of the glyphs, y plus the mean of ascent and descent,
        // lands at the middle of top to bottom. Example: top 0, bottom 40, y 30, ascent -20,
        // descent 5 give (5+30+30-20)/2 = 22, minus 20 is 2, so the text is drawn at baseline 28.
        canvas.drawText(content.toString(), x, y - ((fmi.descent + y + y + fmi.ascent) / 2 - (bottom + top) / 2), p);
    }
}
