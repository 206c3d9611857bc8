/*
 * Holds one page of list data as DataParser.parseList builds it. Gson, made with default settings,
 * fills each field from the answer key with exactly its name, so renaming a field
 * (index_updateTime and index_Id included) stops it from being read.
 */
package com.gartetor.loader;

import java.util.List;

/** One page of a list: its items and the paging fields of the answer. */
public class ListData<T> {
    /**
     * Stays null, not empty, when the answer has no list key, so check it before iterating.
     */
    private List<T> list;
    private int allCount;
    private int pageCount;
    private int page;
    private long index_updateTime;
    private String index_Id;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public int getAllCount() { return allCount; }
    public void setAllCount(int allCount) { this.allCount = allCount; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public long getIndex_updateTime() { return index_updateTime; }
    public void setIndex_updateTime(long index_updateTime) { this.index_updateTime = index_updateTime; }
    public String getIndex_Id() { return index_Id; }
    public void setIndex_Id(String index_Id) { this.index_Id = index_Id; }
}
