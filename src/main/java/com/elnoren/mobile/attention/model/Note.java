package com.elnoren.mobile.attention.model;

/**
 * The note an attention entry is about: its id, title, author, and the root it replies to
 * (-1 for a reply to the note itself).
 */
public class Note {
    private String cid;
    private String title;
    private long rootId;
    private Creater creater;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public Creater getCreater() {
        return creater;
    }

    public void setCreater(Creater creater) {
        this.creater = creater;
    }
}
