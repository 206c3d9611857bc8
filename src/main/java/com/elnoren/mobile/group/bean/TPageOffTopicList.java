/*
 * Generic Serializable holder pairing a list of items with a PagesOffset, where getList and
 * setList work on the datas field. Serializing succeeds only if the items and the offset are
 * serializable.
 */
package com.elnoren.mobile.group.bean;

import com.gartetor.to.PagesOffset;

import java.io.Serializable;
import java.util.List;

public class TPageOffTopicList<T> implements Serializable {
    private List<T> datas;
    private PagesOffset poff;

    public List<T> getList() {
        return datas;
    }

    public void setList(List<T> list) {
        this.datas = list;
    }

    public PagesOffset getPoff() {
        return poff;
    }

    public void setPoff(PagesOffset poff) {
        this.poff = poff;
    }
}
