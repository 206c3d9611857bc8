package com.elnoren.reader.document;

/**
 * A reading position in a reflowed book: the position record string that bookmarks and the read
 * record keep, handed to the EPUB parser to find the page again.
 */
public class BookPagesInfo {
    public String record;

    public BookPagesInfo() {
    }

    public BookPagesInfo(String record) {
        this.record = record;
    }

    public void setRecord(String record) {
        this.record = record;
    }
}
