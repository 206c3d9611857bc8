package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Bookmark;

import app.reader.mark.TouchHandler;

/**
 * What the EPUB reader's page views, pager adapter and page controller tell the reader screen:
 * touches and taps on a page (as to a TouchHandler), a page shown, updated, to load or to release, a bookmark link
 * tapped; and what they ask it: a page's chapter title and how far pagination has got.
 */
public interface PageListener extends TouchHandler {

    void onPageShown(EpubPage page);

    void onPageUpdated(EpubPage page);

    void loadPage(EpubPage page);

    void releasePage(EpubPage page);

    String getChapterTitle(EpubPage page);

    void onBookmarkClick(Bookmark bookmark);

    /** True once every page of the book has been laid out. */
    boolean isPaginationFinished();

    /** How far the layout of the book's pages has got, in percent (0 to 100). */
    float getPaginationProgress();
}
