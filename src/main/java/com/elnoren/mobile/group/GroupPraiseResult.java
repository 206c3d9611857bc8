package com.elnoren.mobile.group;

/**
 * The answer to praising a group or taking the praise back: how many praise it now.
 */
public class GroupPraiseResult {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
