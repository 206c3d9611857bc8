/*
 * Holds the mutable state of one open EPUB reader: lifecycle flags, settings, the current book,
 * the page manager and an in-memory bookmark list. The ensure methods create the page manager, the
 * last bookmark and the settings lazily, so callers that go through them get a non-null object.
 * Page numbering and catalog lookup work only once pageCountCalculated is set, and before that
 * they return 0 or null. A global page number is the sum of the page counts of earlier files in
 * the page manager's file list plus the page's own number. Catalog lookup maps such a number to a
 * catalog entry.
 */
package com.elnoren.reader.epub;

import android.util.Log;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器状态
 */
public class EpubReaderState {

    public static final String TAG = "EPUB_READER";

    /**
     * Starts as the empty event (code -1) rather than null, so getCalcEvent returns null only if
     * setCalcEvent was given null.
     */
    public CalcEvent calcEvent = CalcEvent.empty();
    public boolean errorOpened;
    public boolean initComplete;
    public boolean opened;
    public boolean pageCountCalculated;
    public boolean catalogCalculated;
    public boolean pendingLoadEpubPage;
    public Preference preferences;
    public ReaderSettings settings;
    /**
     * Settings waiting to be applied; hasNewSettings reports whether one is set.
     */
    public ReaderSettings newSettings;
    public EpubPageManager epub;
    public CBook book;

    /**
     * One final list for the whole state; addBookmark appends only when no entry matches by
     * Bookmark.location.
     */
    public final List<Bookmark> bookmarks = new ArrayList<>();
    public Bookmark lastBookmark;

    public void setCatalogCalculated(boolean catalogCalculated) {
        this.catalogCalculated = catalogCalculated;
    }

    public void setCalcEvent(CalcEvent calcEvent) {
        this.calcEvent = calcEvent;
    }

    public void setPageCountCalculated(boolean pageCountCalculated) {
        this.pageCountCalculated = pageCountCalculated;
    }

    public void setErrorOpened(boolean errorOpened) {
        this.errorOpened = errorOpened;
    }

    public void setInitComplete(boolean initComplete) {
        this.initComplete = initComplete;
    }

    public void setLastBookmark(Bookmark lastBookmark) {
        this.lastBookmark = lastBookmark;
    }

    public void setNewSettings(ReaderSettings newSettings) {
        this.newSettings = newSettings;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setPendingLoadEpubPage(boolean pendingLoadEpubPage) {
        this.pendingLoadEpubPage = pendingLoadEpubPage;
    }

    public void setPreferences(Preference preferences) {
        this.preferences = preferences;
    }

    public void setSettings(ReaderSettings settings) {
        this.settings = settings;
    }

    /**
     * 将书签添加进书签列表
     * @param bookmark 要添加的书签，列表中已有相同位置的书签时不添加
     */
    public void addBookmark(Bookmark bookmark) {
        boolean hasEqualBookmark = false;
        for (Bookmark b : bookmarks) {
            if (b.location(bookmark)) {
                hasEqualBookmark = true;
                break;
            }
        }
        if (!hasEqualBookmark) {
            bookmarks.add(bookmark);
        }
    }

    /**
     * 清空书签列表
     */
    public void clearBookmarks() {
        bookmarks.clear();
    }

    /**
     * 查找书签列表里面此书签对应位置的书签
     */
    public Bookmark findBookmark(Bookmark bookmark) {
        // Returns the stored entry rather than the argument, so callers get the instance held in
        // the list; null when no location matches.
        for (Bookmark bookmark1 : bookmarks) {
            if (bookmark1.location(bookmark)) {
                return bookmark1;
            }
        }
        return null;
    }

    public CBook getBook() {
        return book;
    }

    public CalcEvent getCalcEvent() {
        return calcEvent;
    }

    /**
     * 获取指定页指定位置的目录
     *
     * @param currentPage 当前页
     */
    public Catalog getCatalog(EpubPage currentPage) {
        long startS = System.currentTimeMillis();
        Catalog resultCatalog = null;
        // The labeled break leaves this whole block once a match is found, so the timing log below
        // still runs on every call.
        find_catalog:
        if (currentPage != null
                && currentPage.getPageType() == EpubPage.PageType.PAGE
                && isPageCountCalculated()) {
            int pageNumber = getPageNumber(currentPage);
            if (pageNumber > 0) {
                List<Catalog> catalogList = ensureEpub().getCatalogs();
                for (int i = 0; i < catalogList.size(); i++) {
                    Catalog catalog = catalogList.get(i);
                    int startPage = catalog.startPage;
                    int endPage = catalog.endPage;
                    // Catalogs are scanned in list order. The first one whose range holds the page
                    // is taken, then i moves forward over later entries that start on or before
                    // the page, and the last of these wins. With [1-10], [4-6], [7-10] and page 8,
                    // the first range matches, 4 and 7 are both at most 8, and [7-10] is returned.
                    if (pageNumber >= startPage && pageNumber <= endPage) {
                        while ((i + 1) < catalogList.size() && catalogList.get(i + 1).startPage <= pageNumber) {
                            i++;
                        }
                        resultCatalog = catalogList.get(i);
                        break find_catalog;
                    } else if (endPage > pageNumber) {
                        break;
                    }
                }
            }
        }
        long endS = System.currentTimeMillis();
        Log.i(TAG, "get catalog time : " + (endS - startS));
        return resultCatalog;
    }

    /**
     * 获取指定书签位置的目录
     *
     * @param bookmark 当前书签位置
     */
    public Catalog getCatalogForBookmark(Bookmark bookmark) {
        // Same lookup as getCatalog, but the page number comes from the bookmark's file id and
        // in-file page rather than from a page object, and nothing is timed or logged.
        if (bookmark != null && isPageCountCalculated()) {
            int pageNumber = getBookmarkPageNumber(bookmark);
            if (pageNumber > 0) {
                List<Catalog> catalogList = ensureEpub().getCatalogs();
                for (int i = 0; i < catalogList.size(); i++) {
                    Catalog catalog = catalogList.get(i);
                    int startPage = catalog.startPage;
                    int endPage = catalog.endPage;
                    if (pageNumber >= startPage && pageNumber <= endPage) {
                        while ((i + 1) < catalogList.size() && catalogList.get(i + 1).startPage <= pageNumber) {
                            i++;
                        }
                        return catalogList.get(i);
                    } else if (endPage > pageNumber) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    public EpubPageManager ensureEpub() {
        if (epub == null) {
            epub = new EpubPageManager();
        }
        return epub;
    }

    public Bookmark ensureLastBookmark() {
        if (lastBookmark == null) {
            lastBookmark = new Bookmark();
        }
        return lastBookmark;
    }

    public ReaderSettings getNewSettings() {
        return newSettings;
    }

    /**
     * 统计文档页数
     *
     * @return 文档页数（0:未计算文档页数时）
     */
    public int countPages() {
        int totalPageCount = 0;
        // Returns 0 until page counting is flagged as done; after that it is the sum of each
        // file's page list size, so files of 5 and 8 pages give 13.
        if (isPageCountCalculated()) {
            List<EpubFile> files = ensureEpub().getFiles();
            for (EpubFile f : files) {
                totalPageCount += f.getPages().size();
            }
        }
        return totalPageCount;
    }

    /**
     * 获得页码（从1开始）
     *
     * @param epubPage 当前要获知页码的页
     * @return 0/未知
     */
    public int getPageNumber(EpubPage epubPage) {
        long startS = System.currentTimeMillis();
        int pageNumber = 0;
        if (epubPage != null
                && epubPage.getPageType() == EpubPage.PageType.PAGE
                && isPageCountCalculated()) {
            int filePageCount = 0;
            // Adds the page counts of every file before this one, using the file id as an index
            // into the manager's file list, then adds the page's own number. With files of 5 and 8
            // pages, page 3 of file id 1 gives 5 + 3 = 8; a file id past the end of the list
            // throws.
            for (int i = 0; i < epubPage.getFile().getFileId(); i++) {
                filePageCount += ensureEpub().getFiles().get(i).getPages().size();
            }
            pageNumber = filePageCount + epubPage.getPageNumber();
        }
        long endS = System.currentTimeMillis();
        Log.i(TAG, "get page number time : " + (endS - startS));
        return pageNumber;
    }

    /**
     * 获得书签位置的页码（从1开始）
     *
     * @param bookmark 要获知页码的书签位置
     * @return 0/未知
     */
    public int getBookmarkPageNumber(Bookmark bookmark) {
        int pageNumber = 0;
        // A bookmark page number of 0 or less yields 0, the same unknown value that getPageNumber
        // uses.
        if (isPageCountCalculated() && bookmark != null && bookmark.pageNumber > 0) {
            int filePageCount = 0;
            // Same summing as getPageNumber, with fileId read straight from the bookmark.
            for (int i = 0; i < bookmark.fileId; i++) {
                filePageCount += ensureEpub().getFiles().get(i).getPages().size();
            }
            pageNumber = filePageCount + bookmark.pageNumber;
        }
        return pageNumber;
    }

    public Preference getPreferences() {
        return preferences;
    }

    public ReaderSettings ensureSettings() {
        if (settings == null) {
            settings = new ReaderSettings();
        }
        return settings;
    }

    public boolean isCatalogCalculated() {
        return catalogCalculated;
    }

    public boolean isPageCountCalculated() {
        return pageCountCalculated;
    }

    public boolean isErrorOpened() {
        return errorOpened;
    }

    public boolean isInitComplete() {
        return initComplete;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isPendingLoadEpubPage() {
        return pendingLoadEpubPage;
    }

    public boolean hasNewSettings() {
        return newSettings != null;
    }

    public void setBook(CBook book) {
        this.book = book;
    }

    public void setEpub(EpubPageManager epub) {
        this.epub = epub;
    }
}
