package com.gartetor.to;

import java.util.List;

/** A page of items and the offset of the next page. */
public class TPageOffList<T> {
    private PagesOffset poff;
    private List<T> list;

    public PagesOffset getPoff() { return poff; }
    public void setPoff(PagesOffset poff) { this.poff = poff; }
    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
}
