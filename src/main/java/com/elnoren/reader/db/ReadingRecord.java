/*
 * Holds one row of the reading_record table as a plain mutable object that the ReadingRecordDao
 * maps to and from columns. The five-argument constructor covers every column but update_time,
 * which is set separately after a read.
 */
package com.elnoren.reader.db;

/**
 * Where a user stopped reading a book: the page, the page count and the position mark (a bookmark as JSON).
 * One row per user and book.
 */
public class ReadingRecord {
    private String userId;
    private String bookId;
    private int pageNumber;
    private int pageCount;
    private String mark;
    /**
     * Filled from update_time when the record is read. On every insert or update the DAO stores
     * the current time instead of this value.
     */
    private long updateTime;

    /**
     * Leaves both ids null; the DAO stores them as "".
     */
    public ReadingRecord() {
    }

    public ReadingRecord(String userId, String bookId, int pageNumber, int pageCount, String mark) {
        this.userId = userId;
        this.bookId = bookId;
        this.pageNumber = pageNumber;
        this.pageCount = pageCount;
        this.mark = mark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
