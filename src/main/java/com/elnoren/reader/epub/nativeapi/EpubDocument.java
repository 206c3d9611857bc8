package com.elnoren.reader.epub.nativeapi;

/**
 * Stand-in for the vendor's native EPUB engine (opens, lays out and pages EPUB books in native
 * code, which can't be had). It sits beside the engine's own result types it hands back. Without
 * the engine no book opens: nativeOpenDocument answers null (the reader shows that the book can't
 * be opened), the set-up calls answer the failure code -1, and the queries find nothing.
 */
public class EpubDocument {
    public static final int FAILURE = -1;
    public static final EpubDocument instance = new EpubDocument();

    public static EpubDocument get() {
        return instance;
    }

    public int nativeSetCacheDir(String dir) {
        return FAILURE;
    }

    public int nativeSetFontResource(String[] fontPaths) {
        return FAILURE;
    }

    public int nativeLayout(int pageWidth, int pageHeight, int left, int top, int right, int bottom, float density) {
        return FAILURE;
    }

    public int nativeSetBackgroundColor(int color) {
        return FAILURE;
    }

    public int nativeSetForegroundColor(int color) {
        return FAILURE;
    }

    public int nativeSetTextLevel(int level) {
        return FAILURE;
    }

    public EpubInfo nativeOpenDocument(String path) {
        return null;
    }

    public int nativeGetFileCount() {
        return 0;
    }

    public int nativeGetPageCountByFile(int fileId) {
        return 0;
    }

    public int nativeGetPageNumberByBookmark(Bookmark bookmark) {
        return 0;
    }

    public Catalog[] nativeGetCatalog() {
        return null;
    }

    public Bookmark nativeGetBookmark(Catalog catalog) {
        return null;
    }

    public Bookmark nativeGetBookmarkByLink(String href) {
        return null;
    }

    public ParagrahFlagInfo[] nativeGetParagrahByBookmark(Bookmark start, Bookmark end) {
        return null;
    }

    public String nativeGetTextByBookmark(Bookmark start, Bookmark end) {
        return null;
    }

    public String nativeGetContentByBookmark(Bookmark bookmark, int length) {
        return null;
    }

    /** Draws page pageNumber of file fileId into bitmap; null when it can't. */
    public PageInfo nativeDrawPage(android.graphics.Bitmap bitmap, int fileId, int pageNumber) {
        return null;
    }

    public byte[] nativeGetImageByPath(String path) {
        return null;
    }
}
