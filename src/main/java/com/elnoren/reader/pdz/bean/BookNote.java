package com.elnoren.reader.pdz.bean;

/**
 * A page of a PDZ/PDF book that holds notes, as the reader's note list shows it: the book's ssid, the
 * page (number and type) and when its notes were last written.
 */
public class BookNote {
    private String ssid;
    private int pageNo;
    private int pageType;
    private long time;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
