/*
 * Lists the avatar kinds for a search result as integer codes 0 to 2, which setHeaderType stores
 * in ChatSearchBean.
 */
package com.elnoren.mobile.chat.ui.search;

public enum ChatSearchModelHeaderType {

    CHAT_SEARCH_MODEL_HEADER_TYPE_URL(0), //url
    CHAT_SEARCH_MODEL_HEADER_TYPE_CLASS_COURSE(1), //课程
    CHAT_SEARCH_MODEL_HEADER_TYPE_CLASS_SPACE(2);//班级空间

    private int type;

    ChatSearchModelHeaderType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
