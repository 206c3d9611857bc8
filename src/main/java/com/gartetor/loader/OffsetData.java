/*
 * DataParser.parseOffsetList fills this page through a default Gson, which matches each field to
 * the answer key of the same name. Keys the answer lacks leave the field at 0 or null.
 */
package com.gartetor.loader;

import java.util.List;

/** A list page fetched by offset: the next request starts after lastValue / lastPage. */
public class OffsetData<T> {
    private List<T> list;
    private int allCount;
    private String lastValue;
    private int lastPage;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public int getAllCount() { return allCount; }
    public void setAllCount(int allCount) { this.allCount = allCount; }
    public String getLastValue() { return lastValue; }
    public void setLastValue(String lastValue) { this.lastValue = lastValue; }
    public int getLastPage() { return lastPage; }
    public void setLastPage(int lastPage) { this.lastPage = lastPage; }
}
