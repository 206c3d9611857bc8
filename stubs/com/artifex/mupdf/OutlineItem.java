// Stand-in for MuPDF's Java side (com.artifex.mupdf): one entry of a document's outline, as the native engine hands it over.
package com.artifex.mupdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
