/*
 * Holds one BookReaderController reference, set in the constructor; with no setter, it cannot be
 * replaced afterwards.
 */
package com.elnoren.widget.readerex;

import com.elnoren.reader.bookreader.BookReaderController;

public class JobBookEvent {
    private BookReaderController mBookReaderInfo;

    public JobBookEvent(BookReaderController bookReaderInfo) {
        mBookReaderInfo = bookReaderInfo;
    }

    public BookReaderController getBookReaderInfo() {
        return mBookReaderInfo;
    }
}
