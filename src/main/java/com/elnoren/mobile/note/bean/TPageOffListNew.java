/*
 * Serializable generic holder that pairs one page of items of type T with a PagesOffset. The
 * offset is exposed through getPoff and setPoff, not through accessors named after the field.
 */
package com.elnoren.mobile.note.bean;

import com.gartetor.to.PagesOffset;

import java.io.Serializable;
import java.util.List;

public class TPageOffListNew<T> implements Serializable{

    private PagesOffset pagesOffset;
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public PagesOffset getPoff() {
        return pagesOffset;
    }

    public void setPoff(PagesOffset poff) {
        this.pagesOffset = poff;
    }

}
