package com.gartetor.to;

import java.util.List;

/** A list of items and the index (id, update time) to continue after. */
public class TDynamicList<T> {
    private List<T> list;
    private long index_updateTime;
    private String index_Id;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public long getIndex_updateTime() { return index_updateTime; }
    public void setIndex_updateTime(long index_updateTime) { this.index_updateTime = index_updateTime; }
    public String getIndex_Id() { return index_Id; }
    public void setIndex_Id(String index_Id) { this.index_Id = index_Id; }
}
