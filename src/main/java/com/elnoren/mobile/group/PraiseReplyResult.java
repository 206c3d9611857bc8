/*
 * Holds a count paired with a reply id as a plain Serializable value with getters and setters.
 * Neither field is checked or derived.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class PraiseReplyResult implements Serializable {

    private int count;
    private long replyId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
