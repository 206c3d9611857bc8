package com.elnoren.document;

/**
 * The answer of a note/bookmark cloud call: result 0 once the request went through (-1 until
 * then), the server's status in resultCode (1 = done), whether listeners should be told
 * (sendBroadcast 1), and what the server returned (revision, content, share status, url,
 * message).
 */
public class CloudResult {
    public int result = -1;
    public int resultCode = -1;
    public int sendBroadcast;
    public int newRevision;
    public int share_status;
    public String content;
    public String url;
    public String msg;
}
