package com.elnoren.mobile.group;

import java.util.List;

/**
 * A block of recommendations (people, groups, topics, notes) with the feed items they were
 * recommended for (listTag), and how many pages of recommendations there are (pageCount).
 */
public class TDynamicRecommendList<T> {
    private List<T> list;
    private List<DynamicDataInfo> listTag;
    private int pageCount;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List<DynamicDataInfo> getListTag() {
        return listTag;
    }

    public void setListTag(List<DynamicDataInfo> listTag) {
        this.listTag = listTag;
    }

    public int getPageCount() {
        return pageCount;
    }
}
