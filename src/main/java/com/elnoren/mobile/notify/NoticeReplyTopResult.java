package com.elnoren.mobile.notify;

/**
 * The data of the answer to pinning or unpinning a reply (NoticeApi.setReplyTop/cancelReplyTop and the topic screens'
 * reply-top loaders). The callers read only the answer's result and error message, which TData carries.
 */
public class NoticeReplyTopResult {
}
