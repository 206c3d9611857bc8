package com.elnoren.mobile.chat.bean;

/**
 * One conversation's place in the folders: its id and item type (1001 and 1002 for the two kinds of group chat the
 * server files, 1003 for the others), the folder it is in and when it was moved.
 */
public class ConversationItem {
    /** The item type the folders use for a conversation list type, or -1 when such conversations can't be filed. */
    public static int getTypeFromConversionType(int conversationType) {
        if (conversationType == 1) {
            return 1001;
        }
        if (conversationType == 2 || conversationType == 11) {
            return 1002;
        }
        return -1;
    }

    private String id;
    private int type;
    private long updateTime;
    private long insertTime;
    private String folderId;
    private int status;
    private int isDelConversation;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
    public String getFolderId() { return folderId; }
    public void setFolderId(String folderId) { this.folderId = folderId; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getIsDelConversation() { return isDelConversation; }
    public void setIsDelConversation(int isDelConversation) { this.isDelConversation = isDelConversation; }
}
