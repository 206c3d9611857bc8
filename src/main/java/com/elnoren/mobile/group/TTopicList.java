package com.elnoren.mobile.group;

import java.util.List;

/**
 * One page of a topic-list answer: the items, the total and page counts, lastValue and lastPage
 * for paging on, and the time the message list was last fetched.
 */
public class TTopicList<T> {
    private List<T> list;
    private int allCount;
    private int page;
    private int pageCount;
    private int lastPage;
    private String lastValue;
    private long lastGetMsgListTime;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public long getLastGetMsgListTime() {
        return lastGetMsgListTime;
    }
}
