/*
 * Mutable holder for one EPUB page, pairing its file and kind with a thumbnail, native page info,
 * number, status and bookmark flag; setters store values as given, with no checks.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

public class EpubPage {
    public static final int INVALID_PAGE = -1;
    private EpubFile file;
    private PageType pageType;
    private Bitmap thumbnail;
    private PageInfo pageInfo;
    /**
     * Defaults to 0, not INVALID_PAGE, until setPageNumber is called; status likewise starts at 0
     * and bookmarked at false.
     */
    private int pageNumber;
    private int status;
    private boolean bookmarked;

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public EpubFile getFile() {
        return file;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public PageType getPageType() {
        return pageType;
    }

    public int getStatus() {
        return status;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean addBookMark) {
        this.bookmarked = addBookMark;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFile(EpubFile file) {
        this.file = file;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The two kinds a page can be given through setPageType.
     */
    public enum PageType {
        PAGE,
        FILE
    }
}
