/*
 * Hands out one shared Paint set up for a given use: fill, outline, opaque fill or centred text.
 * Every getter resets the same object and then applies its own settings, so a paint returned
 * earlier changes under its holder as soon as any getter is called again. A caller must finish
 * drawing with one paint before asking for the next, and two threads must not draw with it at
 * once. The colour constants give named ARGB ints to pass in, and the four result colours map onto
 * four of them.
 */
package paint2;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintHelper {
    /**
     * The single Paint returned by every getter; it is final, so the reference never changes, only
     * its settings.
     */
    public static final Paint sharedPaint = new Paint();
    /**
     * ARGB 0, which has an alpha of zero and so draws nothing.
     */
    public static final int TRANSPARENT = 0;
    public static final int WHITE = Color.WHITE;
    public static final int COLOR_TEXT_DARK = Color.parseColor("#333333");
    public static final int COLOR_BLUE = Color.parseColor("#0099ff");
    public static final int COLOR_GREY_LIGHT = Color.parseColor("#cccccc");
    public static final int COLOR_ORANGE = Color.parseColor("#f7a923");
    public static final int COLOR_GREEN = Color.parseColor("#26A555");
    public static final int COLOR_YELLOW_ORANGE = Color.parseColor("#FFBD52");
    public static final int COLOR_BLUE_DARK = Color.parseColor("#006CE2");
    public static final int COLOR_RED_ORANGE = Color.parseColor("#FF4C26");
    // Punch result colours, one for each of results 1 to 4.
    public static final int resultOneColor = COLOR_GREEN;
    /**
     * Results two to four reuse the orange, yellow-orange and red-orange colours defined above, so
     * changing those changes these too.
     */
    public static final int resultTwoColor = COLOR_ORANGE;
    public static final int resultThreeColor = COLOR_YELLOW_ORANGE;
    public static final int resultFourColor = COLOR_RED_ORANGE;

    /**
     * Returns the shared paint as a filled-and-stroked shape paint with rounded joins and caps and
     * text size 0, so it is not meant for drawing text.
     */
    public static Paint getFillPaint(int color) {
        Paint p = sharedPaint;
        p.clearShadowLayer();
        // reset clears every earlier setting, including style, width and colour, so nothing from
        // the previous caller leaks into this one.
        p.reset();
        p.setAntiAlias(true);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setFakeBoldText(false);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(0F);
        p.setTextSize(0F);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        return p;
    }

    /**
     * Same setup as getFillPaint except for the STROKE style, so only outlines are drawn; stroke
     * width stays at the value reset gives it.
     */
    public static Paint getStrokePaint(int color) {
        Paint p = sharedPaint;
        p.clearShadowLayer();
        p.reset();
        p.setAntiAlias(true);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setFakeBoldText(false);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(0F);
        p.setTextSize(0F);
        p.setStyle(Paint.Style.STROKE);
        return p;
    }

    /**
     * Like getFillPaint, but with alpha set to 255 before the colour is applied and text size set
     * only once.
     */
    public static Paint getOpaqueFillPaint(int color) {
        Paint p = sharedPaint;
        p.clearShadowLayer();
        p.reset();
        p.setAntiAlias(true);
        p.setAlpha(255);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setFakeBoldText(false);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(0F);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        return p;
    }

    /**
     * The only getter that sets a real text size; with centre alignment, the x passed to drawText
     * marks the middle of the text, for example x = 50 centres a label on 50.
     */
    public static Paint getTextPaint(int color, float size) {
        Paint p = sharedPaint;
        p.clearShadowLayer();
        p.reset();
        p.setAntiAlias(true);
        p.setAlpha(255);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setFakeBoldText(false);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(size);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        return p;
    }

}
