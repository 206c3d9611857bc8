/*
 * Extends TList of MessageItem with two values carried alongside the list, an unread count and an
 * update time, both 0 until set.
 */
package com.elnoren.mobile.chat;

import com.gartetor.to.TList;

public class MessageTList extends TList<MessageItem> {
    private int noRead;
    private long updateTime;

    public int getNoRead() {
        return noRead;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
