package com.elnoren.reader.document;

/**
 * A reading position in a reflowed book: the position record string that bookmarks and the read
 * record keep, or the file, content element and offset a note starts at; handed to the EPUB
 * parser to find the page again.
 */
public class BookPagesInfo {
    public String record;
    public int fileID;
    public int contentID;
    public int offset;

    public BookPagesInfo() {
    }

    public BookPagesInfo(String record) {
        this.record = record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setFileID(int fileID) {
        this.fileID = fileID;
    }

    public void setContentID(int contentID) {
        this.contentID = contentID;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
