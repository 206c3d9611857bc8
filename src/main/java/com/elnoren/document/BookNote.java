package com.elnoren.document;

/**
 * A note or underline in an EPUB book: the book and file it is in, the range it covers (start and
 * end content ids with their offsets), its kind and colour, the text written on it, the day and
 * time it was made, and the page it falls on once laid out.
 */
public class BookNote {
    private String bookId;
    private int fileId;
    private int bContentId;
    private int eContentId;
    private int bOffset;
    private int eOffset;
    private int type;
    private String note;
    private int color;
    private long date;
    private long time;
    private int pageNo;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getbContentId() {
        return bContentId;
    }

    public void setbContentId(int bContentId) {
        this.bContentId = bContentId;
    }

    public int geteContentId() {
        return eContentId;
    }

    public void seteContentId(int eContentId) {
        this.eContentId = eContentId;
    }

    public int getbOffset() {
        return bOffset;
    }

    public void setbOffset(int bOffset) {
        this.bOffset = bOffset;
    }

    public int geteOffset() {
        return eOffset;
    }

    public void seteOffset(int eOffset) {
        this.eOffset = eOffset;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public void setDate(long date) {
        this.date = date;
    }


    public void setTime(long time) {
        this.time = time;
    }


    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
