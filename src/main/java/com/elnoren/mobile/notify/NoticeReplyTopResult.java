package com.elnoren.mobile.notify;

/**
 * The data of the answer to setting or cancelling a reply's top place (apis/notice/replySetTop, replyCancelTop);
 * callers read only the result and message of the TData around it.
 */
public class NoticeReplyTopResult {
    private String replyId;
    private int top;

    public String getReplyId() {
        return replyId;
    }

    public int getTop() {
        return top;
    }
}
