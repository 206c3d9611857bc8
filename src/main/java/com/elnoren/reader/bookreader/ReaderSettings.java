package com.elnoren.reader.bookreader;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.elnoren.reader.util.PageModeProvider;
import com.gartetor.R;

import reader.model.ReaderConfig;

/**
 * Stored settings of the PDG/PDZ/EPUB reader (BookReaderController.settings), kept in the same
 * preferences file as ReaderConfig (day/night mode, screen-off mode, lightness, orientation):
 * besides those the font size, the zoom level of reflow books, the page-turning mode, the display
 * mode and the page background colour.
 */
public class ReaderSettings extends ReaderConfig {
    public static final String KEY_FONT_SIZE = "fontSize";
    public static final String KEY_ZOOM_LEVEL = "ZoomLevel";
    public static final String KEY_PAGE_MODE = "PageMode";
    public static final String KEY_DISPLAY_MODE = "DisplayMode";
    public static final String KEY_BG_COLOR = "BgColor";

    public boolean reflow;
    public int fontSize;
    public int zoomLevel;
    public int pageMode;
    public int displayMode;
    public int backgroundColor;

    public ReaderSettings(Context context) {
        super(context);
        loadConfig(false);
    }

    /** Reads every value again; reflow tells whether the book now open is a reflow (EPUB/TXT) one. */
    public void loadConfig(boolean reflow) {
        this.reflow = reflow;
        loadSettings();
        fontSize = readInt(KEY_FONT_SIZE, 0);
        zoomLevel = readInt(KEY_ZOOM_LEVEL, 0);
        pageMode = readInt(KEY_PAGE_MODE, PageModeProvider.PAGE_MODE_SLIDE);
        displayMode = readInt(KEY_DISPLAY_MODE, 0);
        backgroundColor = readInt(KEY_BG_COLOR, context.getResources().getColor(R.color.color_f5f6f8));
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            writeInt(KEY_FONT_SIZE, fontSize);
        }
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoom(int zoomLevel) {
        if (this.zoomLevel != zoomLevel) {
            this.zoomLevel = zoomLevel;
            writeInt(KEY_ZOOM_LEVEL, zoomLevel);
        }
    }

    public void zoomIn() {
        setZoom(zoomLevel + 1);
    }

    public void zoomOut() {
        setZoom(zoomLevel - 1);
    }

    /** The page-turning mode, one of PageModeProvider's PAGE_MODE_ values. */
    public int getPageMode() {
        return pageMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** The colour pages are shown on (one of the reader's background swatches). */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Whether the reader is set to the vertical (portrait) screen orientation: pages then fit inside
     * the view; on a horizontal screen they fit its width.
     */
    public boolean isVerticalOrientation() {
        return getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** Whether the book open (as loadConfig was told) is a reflow one, whose notes its own engine draws into the pages. */
    public boolean isReflow() {
        return reflow;
    }
}
