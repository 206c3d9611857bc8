package com.elnoren.mobile.chat;

import com.gartetor.to.TData;

/** The server's answer of one page of messages, with the read/unread counts of the list. */
public class MessageTDataList extends TData<MessageTList> {
}
