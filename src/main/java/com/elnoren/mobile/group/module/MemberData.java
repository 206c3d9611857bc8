package com.elnoren.mobile.group.module;

import com.gartetor.loader.ListData;

/**
 * One page of a group's members: the list with what the next page is asked for with, the last
 * member's id and join time, and whether this page is the last.
 */
public class MemberData<T> extends ListData<T> {
    private String lastId;
    private String lastJoinTime;
    private int lastPage;

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public String getLastJoinTime() {
        return lastJoinTime;
    }

    public void setLastJoinTime(String lastJoinTime) {
        this.lastJoinTime = lastJoinTime;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }
}
