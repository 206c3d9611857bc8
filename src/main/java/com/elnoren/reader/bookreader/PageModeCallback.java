package com.elnoren.reader.bookreader;

import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.document.PageInfo;

/**
 * What the reading screen offers the reader's panels, pop-ups and page views: its controller (book, settings
 * and pages), page switches, the page-number bar, the page shown and the tool-bar controls.
 */
public interface PageModeCallback {
    BookReaderController getReaderSettings();

    /** A page switch was asked for; true when it is confirmed. */
    boolean confirmPageSwitch(boolean confirmed);

    /** The bottom page bar was shown (View.VISIBLE) or hidden (View.GONE). */
    void onPageSizeChanged(int visibility, int offset);

    void onPageInfoReady(PageInfo pageInfo);

    void onLongPress(MotionEvent e);

    /** A control was used; value is its new value (a level, a mode, a position, -1 for none). */
    void onToolButtonClick(EnumReaderButton button, View view, int value);

    /** The reader's back button: leave the book. */
    void onBack();
}
