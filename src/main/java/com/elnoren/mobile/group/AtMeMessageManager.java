package com.elnoren.mobile.group;

/**
 * The count of unread mentions (@me) of the signed-in account; its screen sets it to 0 when
 * read, sign-out clears it.
 */
public class AtMeMessageManager {

    public static final AtMeMessageManager instance = new AtMeMessageManager();

    public int count;

    public static AtMeMessageManager getInstance() {
        return instance;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

    public synchronized void clear() {
        count = 0;
    }
}
