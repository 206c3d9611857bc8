/*
 * Draws its own text line by line from the TextView's Layout, justifying each soft-wrapped line
 * except the last by spreading the line's spare width evenly between its characters. onDraw
 * records the view width and resets the baseline. It then calls drawLine for lines to justify and
 * plain drawText for the rest, moving baselineY down by a line height that includes the spacing
 * multiplier and extra spacing. drawLine reads the shared fields measuredWidth and baselineY, so
 * it gives correct output only when called from onDraw after they are set. Lines ending in a
 * newline, and the last line, are drawn unjustified at x = 0.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CloudTextView extends TextView {
    /**
     * Set in onDraw from getMeasuredWidth; it is the target width for justification.
     */
    public int measuredWidth;
    /**
     * Baseline of the line being drawn; onDraw resets it on each draw and advances it after every
     * line.
     */
    public int baselineY;

    public CloudTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Places each character after the previous one's width plus a fixed spacing, so the last
     * character ends at about measuredWidth.
     */
    public final void drawLine(Canvas canvas, int lineOffset, String lineText, float lineWidth) {
        float offsetLeft = 0;
        // An indented line draws two spaces and drops those two characters. For "  abc" the text
        // left to justify is "abc".
        if (isIndented(lineOffset, lineText)) {
            canvas.drawText("  ", offsetLeft, baselineY, getPaint());
            offsetLeft += Layout.getDesiredWidth("  ", getPaint());
            lineText = lineText.substring(2);
        }
        int startLen = 0;
        String whiteSpace = null;
        // 行首两个全角空格原样绘制，不参与两端对齐
        if (lineText.length() > 2 && lineText.charAt(0) == '\u3000' && lineText.charAt(1) == '\u3000') {
            startLen = 2;
            whiteSpace = lineText.substring(0, 2);
            float whiteSpaceWidth = Layout.getDesiredWidth(whiteSpace, getPaint());
            canvas.drawText(whiteSpace, offsetLeft, baselineY, getPaint());
            offsetLeft += whiteSpaceWidth;
        }
        int end = lineText.length() - 1;
        // Spreads the spare width over the gaps between the spread characters, using length - 1
        // less any leading full-width spaces. For a width of 300, a line width of 270 and 4 chars,
        // each gap is 10. A line of 1 char divides by zero, which gives an infinite float rather
        // than an exception.
        float spacing = (measuredWidth - lineWidth) / (end - startLen);
        String item;
        // Starts after any full-width spaces, which are already drawn. Each character is measured
        // on its own, so proportional fonts still line up.
        for (int i = startLen; i < lineText.length(); i++) {
            item = String.valueOf(lineText.charAt(i));
            float itemWidth = Layout.getDesiredWidth(item, getPaint());
            canvas.drawText(item, offsetLeft, baselineY, getPaint());
            offsetLeft += (itemWidth + spacing);
        }
    }

    /**
     * lineOffset is not consulted; the test is only two leading ASCII spaces on a line longer than
     * three characters. For example, "  ab" qualifies but "  a" does not.
     */
    public final boolean isIndented(int lineOffset, String lineText) {
        return lineText.length() > 3 && lineText.charAt(0) == ' ' && lineText.charAt(1) == ' ';
    }

    /**
     * A line whose last character is not a newline was broken by wrapping; a null or empty line
     * counts as not wrapped.
     */
    public final boolean isSoftWrapped(String lineText) {
        if (lineText == null || lineText.length() == 0)
            return false;
        else return lineText.charAt(lineText.length() - 1) != '\n';
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Colour and drawable state are copied onto the paint, because every character here is
        // drawn with this paint.
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        measuredWidth = this.getMeasuredWidth();

        String text = getText().toString();
        float textHeight = 0;
        // The first baseline sits at the text size in pixels, e.g. 42 for 42px text.
        textHeight = textHeight + getTextSize();
        baselineY = (int) textHeight;
        Layout layout = getLayout();
        // Before the first layout pass there is no Layout to read lines from, so nothing is drawn.
        if (layout == null) {
            return;
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Line height is the font's ascent-to-descent span rounded up, then scaled by the spacing
        // multiplier, offset by the extra spacing and truncated to an int. For example, 49.2
        // rounds up to 50, and 50 × 1.2 + 4 gives 64.
        int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        lineHeight = (int) (lineHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineOffset = layout.getLineStart(i);
            int lineOffsetEnd = layout.getLineEnd(i);
            // Measures the full line slice, including any trailing newline or leading indent;
            // drawLine uses this width to size the gaps.
            float lineWidth = Layout.getDesiredWidth(text, lineOffset, lineOffsetEnd, getPaint());
            String lineString = text.substring(lineOffset, lineOffsetEnd);
            if (i < layout.getLineCount() - 1) {//最后一行不需要两端对齐
                // Soft-wrapped lines are justified; a line ending in a newline closes a paragraph
                // and is drawn as it is.
                if (isSoftWrapped(lineString)) {
                    drawLine(canvas, lineOffset, lineString, lineWidth);
                } else {
                    canvas.drawText(lineString, 0, baselineY, textPaint);
                }
            } else {
                canvas.drawText(lineString, 0, baselineY, textPaint);
            }
            baselineY += lineHeight;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
