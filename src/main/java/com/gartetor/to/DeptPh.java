package com.gartetor.to;

/** Paging of a department list. */
public class DeptPh {
    private int pageNum;

    public int getPageNum() { return pageNum; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }
}
