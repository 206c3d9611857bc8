/*
 * Lists the kinds of chat search results, each with a fixed integer code from 0 to 6 that
 * ChatSearchBean stores through getType instead of the constant itself.
 */
package com.elnoren.mobile.chat.ui.search;

public enum ChatSearchModelActionType {

    CHAT_SEARCH_MODEL_TYPE_CHAT(0),//单聊
    CHAT_SEARCH_MODEL_TYPE_GROUP_CHAT(1),//群聊
    CHAT_SEARCH_MODEL_TYPE_USER(2),//联系人
    CHAT_SEARCH_MODEL_TYPE_RECORD_CHAT(3),// 单聊聊天记录
    CHAT_SEARCH_MODEL_TYPE_RECORD_GROUP_CHAT(4),//群聊聊天记录
    CHAT_SEARCH_MODEL_TYPE_RECORD_CHAT_MULTIPLE(5), //更多符合条件的单聊聊天记录
    CHAT_SEARCH_MODEL_TYPE_RECORD_GROUP_CHAT_MULTIPLE(6); //更多符合条件的群聊聊天记录

    private int type;

    ChatSearchModelActionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
