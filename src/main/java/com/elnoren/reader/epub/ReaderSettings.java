/*
 * Holds one reader page configuration: page size, bounds, density, display mode, page-turn mode,
 * colors, text level, brightness and the two font ids. copy builds a new instance field by field,
 * equals and hashCode cover all twelve fields, and hasLayoutChanged compares only the fields that
 * affect text layout. The static resolvers turn a display mode into the page background or
 * foreground color.
 */
package com.elnoren.reader.epub;

import android.content.Context;
import android.graphics.Rect;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.util.ListUtils;

public class ReaderSettings {
    public int pageWidth;
    public int pageHeight;
    public Rect bounds;
    public float density;
    public int displayMode;
    /**
     * Stored as the ordinal of PageMode, so it defaults to SLIDE and depends on the enum's
     * declaration order.
     */
    public int pageMode = PageMode.SLIDE.ordinal();

    public int foregroundColor;
    public int backgroundColor;
    public int textLevel;

    public int brightness;

    public String fontIdZH;
    public String fontIdEN;

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    // display modes 1 and 2 are alternative day styles, 3 is the night style
    public static int resolveBackgroundColor(Context context, int displayMode) {
        // Any mode other than 1, 2 or 3, such as 0, falls through to the default background color.
        if (displayMode == 1) {
            return context.getResources().getColor(R.color.lib_reader_page_background_1);
        }
        if (displayMode == 2) {
            return context.getResources().getColor(R.color.lib_reader_page_background_2);
        }
        if (displayMode == 3) {
            return context.getResources().getColor(R.color.lib_reader_page_background_night);
        }
        return context.getResources().getColor(R.color.lib_reader_page_background);
    }

    /**
     * Tells whether a change needs a new layout: page size, bounds, density, text level or either
     * font. Display mode, colors, brightness and page mode are left out, so switching only to
     * night mode returns false. A null on either side also returns false.
     */
    public static boolean hasLayoutChanged(ReaderSettings o, ReaderSettings n) {
        if (o == null || n == null)
            return false;
        return o.getPageWidth() != n.getPageWidth()
                || o.getPageHeight() != n.getPageHeight()
                || !ListUtils.isEqual(o.getBounds(), n.getBounds())
                || o.getDensity() != n.getDensity()
                || o.getTextLevel() != n.getTextLevel()
                || !ListUtils.isEqual(o.getFontIdZH(), n.getFontIdZH())
                || !ListUtils.isEqual(o.getFontIdEN(), n.getFontIdEN());
    }

    /**
     * Same mode mapping as resolveBackgroundColor but for text; unknown modes get the default
     * foreground.
     */
    public static int resolveForegroundColor(Context context, int displayMode) {
        if (displayMode == 1) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_1);
        }
        if (displayMode == 2) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_2);
        }
        if (displayMode == 3) {
            return context.getResources().getColor(R.color.lib_reader_page_foreground_night);
        }
        return context.getResources().getColor(R.color.lib_reader_page_foreground);
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    /**
     * Copies each field through its setter; bounds is assigned by reference, so the copy and this
     * instance share one Rect object.
     */
    public ReaderSettings copy() {
        ReaderSettings settings = new ReaderSettings();
        settings.setPageWidth(getPageWidth());
        settings.setPageHeight(getPageHeight());
        settings.setBounds(getBounds());
        settings.setDensity(getDensity());
        settings.setDisplayMode(getDisplayMode());
        settings.setForegroundColor(getForegroundColor());
        settings.setBackgroundColor(getBackgroundColor());
        settings.setTextLevel(getTextLevel());
        settings.setBrightness(getBrightness());
        settings.setFontIdZH(getFontIdZH());
        settings.setFontIdEN(getFontIdEN());
        settings.setPageMode(getPageMode());
        return settings;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * Equal only when all twelve fields match; bounds and fonts are compared through
     * ListUtils.isEqual, the numbers with !=.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof ReaderSettings))
            return false;

        ReaderSettings n = (ReaderSettings) o;

        return !(n.getPageWidth() != pageWidth
                || n.getPageHeight() != pageHeight
                || !ListUtils.isEqual(n.getBounds(), bounds)
                || n.getDensity() != density
                || n.getDisplayMode() != displayMode
                || n.getForegroundColor() != foregroundColor
                || n.getBackgroundColor() != backgroundColor
                || n.getTextLevel() != textLevel
                || n.getBrightness() != brightness
                || !ListUtils.isEqual(n.getFontIdZH(), fontIdZH)
                || !ListUtils.isEqual(n.getFontIdEN(), fontIdEN)
                || n.getPageMode() != pageMode);

    }

    public float getDensity() {
        return density;
    }

    public String getFontIdEN() {
        return fontIdEN;
    }

    public String getFontIdZH() {
        return fontIdZH;
    }

    /**
     * Hashes the same twelve fields that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return ListUtils.hash(pageWidth, pageHeight, bounds, density, displayMode, foregroundColor, backgroundColor, textLevel, brightness, fontIdZH, fontIdEN, pageMode);
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageMode() {
        return pageMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setFontIdEN(String fontIdEN) {
        this.fontIdEN = fontIdEN;
    }

    public void setFontIdZH(String fontIdZH) {
        this.fontIdZH = fontIdZH;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
