package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * One page of a class's member list as the class person endpoints return it (parsed with Gson as
 * ClassStudentListData&lt;member type&gt;): the members, the page reached, the page count, the total
 * and the last member's clazz person id, the cursor of the next page.
 */
public class ClassStudentListData<T> {

    private List<T> list;
    private int page;
    private int pageCount;
    private int allCount;
    private String lastClazzPersonId;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public String getLastClazzPersonId() {
        return lastClazzPersonId;
    }

    public void setLastClazzPersonId(String lastClazzPersonId) {
        this.lastClazzPersonId = lastClazzPersonId;
    }
}
