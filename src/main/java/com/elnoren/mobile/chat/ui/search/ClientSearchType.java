/*
 * Lists the client-side search categories with integer codes 0 to 4, returned by getType.
 */
package com.elnoren.mobile.chat.ui.search;

/**
 * 客户端搜索类型
 */
public enum ClientSearchType {

    /**
     * 会话
     */
    CLIENT_SEARCH_TYPE_CONTACT_SINGLE_CHAT(0),

    /**
     * 群会话
     */
    CLIENT_SEARCH_TYPE_GROUP_CHAT(1),


    /**
     * 消息记录
     */
    CLIENT_SEARCH_TYPE_MESSAGE_RECORD(2),

    /**
     * 通知
     */
    CLIENT_SEARCH_TYPE_NOTICE(3),

    /**
     * 笔记
     */
    CLIENT_SEARCH_TYPE_NOTE(4)
    ;

    /**
     * Holds the explicit code, which stays the same if the constants are reordered, unlike
     * ordinal().
     */
    private int type;

    ClientSearchType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
