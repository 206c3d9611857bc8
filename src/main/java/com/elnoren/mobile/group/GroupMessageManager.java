package com.elnoren.mobile.group;

/**
 * The count of unread group messages of the signed-in account; its screen sets it to 0 when
 * read, sign-out clears it.
 */
public class GroupMessageManager {

    public static final GroupMessageManager instance = new GroupMessageManager();

    public int count;

    public static GroupMessageManager getInstance() {
        return instance;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void clear() {
        count = 0;
    }
}
