/*
 * Splits taps on a book page into three vertical strips and reports which one was hit. onPageTouch
 * tests the left strip, then the right strip, and otherwise treats the tap as central, passing the
 * page position and an ORIGIN_* constant to the subclass's onZoneTap. Both strips are rebuilt from
 * the shared ScreenMetrics screen size on every call, so they follow size changes without any
 * cached state.
 */
package com.elnoren.reader.pdz;

import android.graphics.Rect;
import android.view.MotionEvent;

import reader.model.ScreenMetrics;

public abstract class AbstractPageTouchHandler implements BookPageListener {

    public static final int ORIGIN_LEFT = 1;
    public static final int ORIGIN_CENTER = 0;
    public static final int ORIGIN_RIGHT = 2;

    public abstract void onZoneTap(int position, int origin);

    @Override
    public Rect getLeftZone() {
        // The left strip spans the first fifth of the screen width at full height; for example, a
        // width of 1080 gives Rect(0, 0, 216, height).
        return new Rect(0, 0, ScreenMetrics.getInstance().getScreenWidth() / 5, ScreenMetrics.getInstance().getScreenHeight());
    }

    @Override
    public Rect getRightZone() {
        // Integer division runs before the multiply, so a width of 1080 gives a strip from 864 to
        // 1080. A tap between the two strips falls through to ORIGIN_CENTER.
        return new Rect(ScreenMetrics.getInstance().getScreenWidth() / 5 * 4, 0
                , ScreenMetrics.getInstance().getScreenWidth(), ScreenMetrics.getInstance().getScreenHeight());
    }

    @Override
    public void onPageTouch(MotionEvent e, int pos) {
        // Touch coordinates are truncated to int before the Rect test, and Rect.contains excludes
        // the right and bottom edges.
        if (getLeftZone().contains((int) e.getX(), (int) e.getY())) {
            onZoneTap(pos, ORIGIN_LEFT);
        } else if (getRightZone().contains((int) e.getX(), (int) e.getY())) {
            onZoneTap(pos, ORIGIN_RIGHT);
        } else {
            onZoneTap(pos, ORIGIN_CENTER);
        }
    }
}
