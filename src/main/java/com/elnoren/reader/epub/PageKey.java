package com.elnoren.reader.epub;

/**
 * Which page of which file of the book a load is for.
 */
public class PageKey {
    public final int fileId;
    public final int pageIndex;

    public PageKey(int fileId, int pageIndex) {
        this.fileId = fileId;
        this.pageIndex = pageIndex;
    }

    public int getFileId() {
        return fileId;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
