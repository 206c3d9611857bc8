package com.elnoren.mobile.attention.model;

import java.util.List;

/**
 * One page of the SharedData entries the attention list loads, with the paging the server answers.
 */
public class SharedDataList {
    private int page;
    private int pageCount;
    private List<SharedData> list;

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

    public List<SharedData> getList() {
        return list;
    }

    public void setList(List<SharedData> list) {
        this.list = list;
    }
}
