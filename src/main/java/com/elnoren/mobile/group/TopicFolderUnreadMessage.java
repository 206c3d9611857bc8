/*
 * Parcelable record of the unread state of one topic folder in a group for one user id. It holds a
 * last update time and a flag for whether the unread reminder is cancelled. writeToParcel and the
 * Parcel constructor handle the five fields in the same fixed order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题文件夹的未读消息
 */
public class TopicFolderUnreadMessage implements Parcelable {

    private String groupId;
    private String folderId;
    private String uid;
    private long lastUpdateTime;
    // true表示取消未读消息提醒，false表示要显示未读消息提醒
    private boolean isCancelUnreadMsgRemind;

    public TopicFolderUnreadMessage() {
    }

    public String getFolderId() {
        return folderId;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getUid() {
        return uid;
    }

    public boolean isCancelUnreadMsgRemind() {
        return isCancelUnreadMsgRemind;
    }

    public void setCancelUnreadMsgRemind(boolean cancelUnreadMsgRemind) {
        isCancelUnreadMsgRemind = cancelUnreadMsgRemind;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.folderId);
        dest.writeString(this.uid);
        dest.writeLong(this.lastUpdateTime);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.isCancelUnreadMsgRemind ? 1 : 0));
    }

    /**
     * Must read exactly the order writeToParcel writes: groupId, folderId, uid, lastUpdateTime,
     * then the flag. Any non-zero flag byte reads back as true.
     */
    public TopicFolderUnreadMessage(Parcel in) {
        this.groupId = in.readString();
        this.folderId = in.readString();
        this.uid = in.readString();
        this.lastUpdateTime = in.readLong();
        this.isCancelUnreadMsgRemind = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel by calling the Parcel constructor.
     */
    public static final Parcelable.Creator<TopicFolderUnreadMessage> CREATOR = new Parcelable.Creator<TopicFolderUnreadMessage>() {
        @Override
        public TopicFolderUnreadMessage createFromParcel(Parcel source) {
            return new TopicFolderUnreadMessage(source);
        }

        @Override
        public TopicFolderUnreadMessage[] newArray(int size) {
            return new TopicFolderUnreadMessage[size];
        }
    };
}
