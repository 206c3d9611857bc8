package com.elnoren.document;

/**
 * One bookmark row of a book as the bookmark lists show it: the book's ssid, the bookmark title,
 * the page (type and number), the text recorded with it, a remark, and when it was added and last
 * changed (milliseconds).
 */
public class BookmarkElement {
    public String ssId;
    public String bookmarkTitle;
    public int pageType;
    public int pageNo;
    public String record;
    public String remark;
    public long addTime;
    public long updateTime;

    public BookmarkElement(String ssId, String bookmarkTitle, int pageType, int pageNo,
                           String record, String remark, long addTime, long updateTime) {
        this.ssId = ssId;
        this.bookmarkTitle = bookmarkTitle;
        this.pageType = pageType;
        this.pageNo = pageNo;
        this.record = record;
        this.remark = remark;
        this.addTime = addTime;
        this.updateTime = updateTime;
    }

    public String getssId() {
        return ssId;
    }

    public String getbookmarkTitle() {
        return bookmarkTitle;
    }

    public void setbookmarkTitle(String bookmarkTitle) {
        this.bookmarkTitle = bookmarkTitle;
    }

    public String getRecord() {
        return record;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
