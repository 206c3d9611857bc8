/*
 * Holds one page of a folder's items with the page number, page count and pid as ints and
 * lastRequestTime as a long. All are set through setters, and no setter checks one against
 * another.
 */
package com.gartetor.to;

import java.util.List;

/** A page of resources of one folder (pid) and when it was fetched. */
public class ResList<T> {
    private List<T> list;
    /**
     * Nothing ties page to pageCount or to the list's size; the caller sets each one.
     */
    private int page;
    private int pageCount;
    private int pid;
    private long lastRequestTime;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getPid() { return pid; }
    public void setPid(int pid) { this.pid = pid; }
    public long getLastRequestTime() { return lastRequestTime; }
    public void setLastRequestTime(long lastRequestTime) { this.lastRequestTime = lastRequestTime; }
}
