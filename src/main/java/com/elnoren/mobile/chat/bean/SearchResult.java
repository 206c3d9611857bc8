/*
 * Wraps one row of a mixed search list as an item type plus an untyped result object, which
 * readers must cast according to type.
 */
package com.elnoren.mobile.chat.bean;

/**
 * 搜索消息实体
 */
public class SearchResult {
    public enum ItemType{
        TYPE_CONVERSATION,
        TYPE_CONTACT_PERSON,
        TYPE_ALL_NET,
        TYPE_COMMON_SEPARATOR,
        TYPE_MORE_SEPARATOR,
    }
    public ItemType type;
    public Object result;

    public Object getResult() {
        return result;
    }

    public ItemType getType() {
        return type;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
