/*
 * Holds a string cid paired with an int count; the constructor sets both, and they can change
 * later through the setters or directly through the public fields.
 */
package com.elnoren.mobile.note.bean;

public class CidCountBean {
    public String cid;
    public int count;

    public CidCountBean(String cid, int count) {
        this.cid = cid;
        this.count = count;
    }

    public String getCid() {

        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
