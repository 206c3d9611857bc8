package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.GroupPraise;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

/**
 * One page of a list the group API returns (topics, managers, module settings, reminders ...):
 * the items, the total, and lastValue, the key the next page is asked for with.
 */
public class TopicParseList<T> {
    private List<T> list;
    private int allCount;
    private String lastValue;
    private int pageSize;
    private int lastPage;
    private long update_time;
    private GroupPraise circle;
    private List<TopicFolder> folder_list;
    private UserAuth userAuth;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public GroupPraise getCircle() {
        return circle;
    }

    public List<TopicFolder> getFolder_list() {
        return folder_list;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }
}
