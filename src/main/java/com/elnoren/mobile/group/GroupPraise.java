package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * The praise state of a group that a topic page carries under "circle": isPraise is 0 when the
 * user has not praised the group, praise_count how many have. Topic pages write it with Java
 * serialization.
 */
public class GroupPraise implements Serializable {
    private int isPraise;
    private int praise_count;

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
