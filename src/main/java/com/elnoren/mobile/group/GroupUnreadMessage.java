/*
 * Holds a group's unread-message state and carries it through Parcel: the group id and name, the
 * last update time, and whether unread reminders are cancelled. writeToParcel and the Parcel
 * constructor must keep the same four-value sequence, and CREATOR sends unparcelling to that
 * constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUnreadMessage implements Parcelable {
    private String groupId;
    private String groupName;
    private long lastUpdateTime;
    private boolean isCancelUnreadMsgRemind;

    public GroupUnreadMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isCancelUnreadMsgRemind() {
        return isCancelUnreadMsgRemind;
    }

    public void setCancelUnreadMsgRemind(boolean cancelUnreadMsgRemind) {
        isCancelUnreadMsgRemind = cancelUnreadMsgRemind;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    @Override
    public String toString() {
        // Text form with field names, for logs. Unset string fields print as null.
        return "GroupUnreadMessage{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", isCancelUnreadMsgRemind=" + isCancelUnreadMsgRemind +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeLong(lastUpdateTime);
        // The flag goes through writeInt, so true is stored as 1 and false as 0.
        dest.writeInt(isCancelUnreadMsgRemind ? 1 : 0);
    }

    public static final Creator<GroupUnreadMessage> CREATOR = new Creator<GroupUnreadMessage>() {
        @Override
        public GroupUnreadMessage createFromParcel(Parcel source) {
            return new GroupUnreadMessage(source);
        }

        @Override
        public GroupUnreadMessage[] newArray(int size) {
            return new GroupUnreadMessage[size];
        }
    };

    public GroupUnreadMessage(Parcel in) {
        groupId = in.readString();
        groupName = in.readString();
        lastUpdateTime = in.readLong();
        // Any nonzero int reads back as true, so the 1 written for true round-trips and 0 gives
        // false.
        isCancelUnreadMsgRemind = in.readInt() != 0;
    }
}
