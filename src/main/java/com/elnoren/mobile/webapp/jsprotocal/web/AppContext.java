package com.elnoren.mobile.webapp.jsprotocal.web;

/**
 * How the app draws its toolbars, as the web pages' toolbar protocols follow it. The bottom line
 * mode says whether a toolbar shows the thin line under it: 1 shows it (the toolbars' layout
 * draws it by default), 0 hides it.
 */
public final class AppContext {

    public static final int BOTTOM_LINE_HIDDEN = 0;
    public static final int BOTTOM_LINE_SHOWN = 1;

    private static volatile int bottomLineMode = BOTTOM_LINE_SHOWN;

    private AppContext() {
    }

    public static int getBottomLineMode() {
        return bottomLineMode;
    }

    public static void setBottomLineMode(int mode) {
        bottomLineMode = mode;
    }
}
