/*
 * Plain mutable holder for a reading position: file id, in-file page number, text, bookmark, page
 * range and page mark.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;

public class ReaderSnapshot {
    public int fileId;
    public int pageNumber;
    public String text;
    public Bookmark bookmark;
    public int startPage;
    public int endPage;
    public PageMark pageMark;

    /**
     * The copy carries fileId, pageNumber, text and a copied bookmark; startPage, endPage and
     * pageMark keep their default values in the new object.
     */
    public ReaderSnapshot copy() {
        ReaderSnapshot snapshot = new ReaderSnapshot();
        snapshot.fileId = this.fileId;
        snapshot.pageNumber = this.pageNumber;
        snapshot.text = this.text;
        if (this.bookmark != null) {
            snapshot.bookmark = this.bookmark.copy();
        }
        return snapshot;
    }

}
