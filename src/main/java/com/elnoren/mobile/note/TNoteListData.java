package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a note sync answer ("data" of the response): the notes or note books changed since
 * the last sync, the count of all of them on the server, the number of pages and the update time
 * of the newest one, which the next sync asks from.
 */
public class TNoteListData<T> {
    private List<T> list;
    private int realCount;
    private int pageCount;
    private long lastUpdateTime;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getRealCount() {
        return realCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
