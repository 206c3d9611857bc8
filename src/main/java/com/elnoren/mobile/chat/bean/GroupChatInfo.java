/*
 * A plain holder with getters and setters that do no checks or conversion, so it keeps whatever
 * values the caller or the store sets.
 */
package com.elnoren.mobile.chat.bean;

/** The circle (group) a group chat belongs to, as the chat service lists it and GroupChatInfoDao keeps it. */
public class GroupChatInfo {
    private String groupChatId;
    private String chatId;
    /**
     * An int, so a circle that was never set reads as 0, while the string fields read as null.
     */
    private int circleId;
    private String circleName;
    private String lcGroupChatType;

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getLcGroupChatType() {
        return lcGroupChatType;
    }

    public void setLcGroupChatType(String lcGroupChatType) {
        this.lcGroupChatType = lcGroupChatType;
    }
}
