/*
 * Controls font zoom through the BookReaderController that the host context provides. Zoom calls
 * are bounded by the settings' current level against minLevel and maxLevel. Before the reader view
 * is changed, ensurePageInfo must produce a BookPagesInfo from the current page. Each zoom call
 * records its outcome in resultCode: 1 or -1 when at the limit, 100 or -100 when it goes ahead,
 * and 50 or -50 when page info or the view's level is unavailable.
 */
package com.elnoren.reader;

import android.content.Context;

import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;
import com.elnoren.reader.document.BookPagesInfo;

public class PageNavigator {

    /**
     * Returned by the reader view's getZoomInLevel or getZoomOutLevel when no level is available.
     * The zoom methods then stop and report 50 or -50.
     */
    public static final int NO_VALUE = -1;

    public static final int MODE_NONE = 0;
    public static final int MODE_SCROLL = 1;
    public static final int MODE_PAGE = 2;

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_DONE = 7;
    public static final int STATE_ERROR = 10;
    /**
     * The checks are strict, so a step up is allowed at level 5 but refused at 6, and a step down
     * is allowed at -4 but refused at -5.
     */
    public final int maxLevel = 6;
    public final int minLevel = -5;

    public Context context;
    public BookReaderController readerController;
    public PageModeCallback host;
    /**
     * 书籍页面信息
     */
    public BookPagesInfo pagesInfo;
    /**
     * Holds the outcome of the last zoom call, positive for growing and negative for shrinking. It
     * stays 0 until the first call.
     */
    public int resultCode = 0;

    /**
     * The context must implement PageModeCallback, or the cast throws ClassCastException. The
     * controller is read only once, here.
     */
    public PageNavigator(Context mContext) {
        this.context = mContext;
        host = (PageModeCallback) mContext;
        readerController = host.getReaderSettings();
    }

    public boolean canZoomIn() {
        if (readerController.settings.getZoomLevel() < maxLevel) {
            return true;
        }
        return false;
    }

    public boolean canZoomOut() {
        if (readerController.settings.getZoomLevel() > minLevel) {
            return true;
        }
        return false;
    }

    /**
     * Drops the cached snapshot so that the next zoom call rebuilds it from whatever page is
     * current at that time.
     */
    public void resetPageInfo() {
        pagesInfo = null;
    }

    public int getZoomLevel() {
        return readerController.settings.getZoomLevel();
    }

    /**
     * The snapshot is built only while none is cached, and only if the current page has
     * mBookPageInfo. A cached snapshot is passed to the reader view again on every successful
     * call.
     */
    public final boolean ensurePageInfo() {
        if (pagesInfo == null) {
            if (readerController.currentPageInfo.mBookPageInfo != null) {
                pagesInfo = new BookPagesInfo();
                pagesInfo.setRecord(readerController.currentPageInfo.mBookPageInfo.pageOutData.pageWordsInfo.getFirstWordRecord());
            }
        }
        if (pagesInfo != null) {
            readerController.readerView.setPagesInfo(pagesInfo);
            return true;
        }
        return false;
    }

    /**
     * 字体缩放
     */
    public void setZoom(int value) {
        // Unlike the other zoom methods, this one checks no bounds, so any value is applied, and
        // it is the only one that null-checks host.
        resultCode = 100;
        if (!ensurePageInfo()) {
            if (host != null) {
                host.confirmPageSwitch(true);
            }
            resultCode = 50;
            return;
        }
        // The view is updated first and the stored setting second.
        readerController.readerView.setZoomLevel(value);
        readerController.settings.setZoom(value);
    }

    /**
     * 字号放大
     */
    public void zoomIn() {
        if (!canZoomIn()) {
            resultCode = 1;
            return;
        }
        resultCode = 100;
        if (!ensurePageInfo()) {
            host.confirmPageSwitch(true);
            resultCode = 50;
            return;
        }
        // The view's level is used only for the NO_VALUE check. For any other value, only
        // settings.zoomIn() runs here.
        int level = readerController.readerView.getZoomInLevel();
        if (level == NO_VALUE) {
            resultCode = 50;
            return;
        } else {
            readerController.settings.zoomIn();
        }
    }

    /**
     * 字号放大
     */
    public void zoomInTo(int value) {
        // The bound is checked against the current level, not against value. At level 5,
        // zoomInTo(9) passes the check and sets 9.
        if (!canZoomIn()) {
            resultCode = 1;
            return;
        }
        resultCode = 100;
        if (!ensurePageInfo()) {
            host.confirmPageSwitch(true);
            resultCode = 50;
            return;
        }
        int level = readerController.readerView.getZoomInLevel();
        if (level == NO_VALUE) {
            resultCode = 50;
            return;
        } else {
            // Applies the caller's value rather than the level the view returned.
            readerController.readerView.setZoomLevel(value);
            readerController.settings.setZoom(value);
        }
    }


    /**
     * 字号缩小
     */
    public void zoomOut() {
        if (!canZoomOut()) {
            resultCode = -1;
            return;
        }
        // The negative codes mirror zoomIn's positive ones, so callers can tell the direction of
        // the step from the sign.
        resultCode = -100; // 定义状态
        if (!ensurePageInfo()) {
            host.confirmPageSwitch(true);
            resultCode = -50;
            return;
        }
        int level = readerController.readerView.getZoomOutLevel();
        if (level == NO_VALUE) {
            resultCode = -50;
            return;
        } else {
            readerController.settings.zoomOut();
        }

    }

    /**
     * 字号缩小
     */
    public void zoomOutTo(int value) {
        // As in zoomInTo, only the current level is bounded. At -4, zoomOutTo(-8) goes ahead.
        if (!canZoomOut()) {
            resultCode = -1;
            return;
        }
        resultCode = -100; // 定义状态
        if (!ensurePageInfo()) {
            host.confirmPageSwitch(true);
            resultCode = -50;
            return;
        }
        int level1 = readerController.readerView.getZoomOutLevel();
        if (level1 == NO_VALUE) {
            resultCode = -50;
            return;
        } else {
            // Like zoomInTo, this sets the caller's value on the view and then in settings.
            readerController.readerView.setZoomLevel(value);
            readerController.settings.setZoom(value);
        }
    }

}
