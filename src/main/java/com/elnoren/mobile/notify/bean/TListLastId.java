package com.elnoren.mobile.notify.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list paged by the last item's value: the items, the total count and the value
 * that asks for the next page.
 */
public class TListLastId<T> implements Serializable {
    private int allCount;
    private String lastValue;
    private List<T> list;

    public int getAllCount() {
        return allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
