/*
 * Holds one page of a list answer: the items, the counts, the page position and the cursor to
 * continue from. lastValue, lastPage and lastAuxValue have the same names and types as
 * PagesOffset's fields. The fields are public, so they can be set directly as well as through
 * setters. type, serviceId and the index pair have getters only.
 */
package com.gartetor.to;

import java.util.List;

/** A page of a list answer: the items and the paging fields (all, pages, page, last value/page). */
public class TList<T> {
    /**
     * result, msg and errorMsg repeat the answer envelope's fields inside the page itself.
     */
    public int result;
    public String msg;
    public String errorMsg;
    /**
     * Stays null until set; nothing here gives an empty list in its place.
     */
    public List<T> list;
    public int allCount;
    public int pageCount;
    public int page;
    /**
     * Same names and types as PagesOffset's fields, so a page's position can be copied into one
     * field by field.
     */
    public String lastValue;
    public int lastPage;
    public String lastAuxValue;
    public int pageSize;
    public int type;
    public String serviceId;
    /**
     * index_updateTime and index_Id form the same pair as in TDynamicList; with no setters, only
     * direct field writes change them.
     */
    public long index_updateTime;
    public int index_Id;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public int getAllCount() { return allCount; }
    public void setAllCount(int allCount) { this.allCount = allCount; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public String getLastValue() { return lastValue; }
    public void setLastValue(String lastValue) { this.lastValue = lastValue; }
    public int getLastPage() { return lastPage; }
    public void setLastPage(int lastPage) { this.lastPage = lastPage; }
    public String getLastAuxValue() { return lastAuxValue; }
    public void setLastAuxValue(String lastAuxValue) { this.lastAuxValue = lastAuxValue; }
    public int getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getType() { return type; }
    public String getServiceId() { return serviceId; }
    public long getIndex_updateTime() { return index_updateTime; }
    public int getIndex_Id() { return index_Id; }
}
