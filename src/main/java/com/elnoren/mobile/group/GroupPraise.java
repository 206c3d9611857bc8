package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * The praise state of a group that a topic page carries under "circle": isPraise is 0 when the
 * user has not praised the group. Topic pages write it with Java serialization.
 */
public class GroupPraise implements Serializable {
    private int isPraise;

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
