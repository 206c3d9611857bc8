package com.elnoren.bookshelf.dao;

/**
 * One shelf change waiting to be synced: whose shelf (uid), the book's source and key, the
 * operation (operate, 1 adds, 0 removes) and the book's content to send with it.
 */
public class BookSync {
    private String uid;
    private int source;
    private int operate;
    private String key;
    private String content;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
