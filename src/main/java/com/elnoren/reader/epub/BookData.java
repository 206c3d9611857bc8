package com.elnoren.reader.epub;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;

import java.util.List;

/**
 * What a mark load of the EPUB reader brings back: the book's bookmarks or its page marks
 * (highlights and notes).
 */
public class BookData {
    public List<BookMarks> bookMarks;
    public List<PageMark> pageMarks;

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public List<PageMark> getPageMarks() {
        return pageMarks;
    }

    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }
}
