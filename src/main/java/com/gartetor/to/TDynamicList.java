package com.gartetor.to;

import java.util.List;

/** A page of items, the paging counts, and the index (id, update time) to continue after; the follow-first flag and search words. */
public class TDynamicList<T> {
    private List<T> list;
    private long index_updateTime;
    private int index_Id;
    private int page;
    private int pageCount;
    private int allCount;
    private String msg;
    private int judgeAttention;
    private List<String> wordSegmentation;

    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
    public long getIndex_updateTime() { return index_updateTime; }
    public void setIndex_updateTime(long index_updateTime) { this.index_updateTime = index_updateTime; }
    public int getIndex_Id() { return index_Id; }
    public void setIndex_Id(int index_Id) { this.index_Id = index_Id; }
    public int getPage() { return page; }
    public int getPageCount() { return pageCount; }
    public int getAllCount() { return allCount; }
    public String getMsg() { return msg; }
    /** 1 when the list asks the user to follow someone first (msg then holds the tip). */
    public int getJudgeAttention() { return judgeAttention; }
    /** The words the search was split into, for highlighting. */
    public List<String> getWordSegmentation() { return wordSegmentation; }
}
