package com.elnoren.reader.epub.nativeapi;

/**
 * A picture (type 1) or a link (type 2) on a page: its bounds in page pixels and the path inside the book
 * it refers to.
 */
public class PageMediaInfo {
    public int type;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String filePath;

    public int getType() {
        return type;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public String getFilePath() {
        return filePath;
    }
}
