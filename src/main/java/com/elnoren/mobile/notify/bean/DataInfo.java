/*
 * Wraps one page of results, made of a generic list, an overall count and a PageInfo value, and is
 * Serializable rather than Parcelable.
 */
package com.elnoren.mobile.notify.bean;

import java.io.Serializable;
import java.util.List;

public class DataInfo<T> implements Serializable {
    private int allCount;
    private List<T> list;
    /**
     * Serializing a DataInfo succeeds only if the list's T elements and PageInfo are serializable
     * too.
     */
    private PageInfo poff;

    public int getAllCount() {
        return allCount;
    }

    public List<T> getList() {
        return list;
    }

    public PageInfo getPoff() {
        return poff;
    }

    public void setAllCount(int pAllCount) {
        allCount = pAllCount;
    }

    public void setList(List<T> pList) {
        list = pList;
    }

    public void setPoff(PageInfo pPoff) {
        poff = pPoff;
    }
}
