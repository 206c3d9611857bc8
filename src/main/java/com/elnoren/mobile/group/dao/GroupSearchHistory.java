package com.elnoren.mobile.group.dao;

/**
 * A keyword once searched for in the group search: how often and when last.
 */
public class GroupSearchHistory {
    private String keyword;
    private int count;
    private long searchTime;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
