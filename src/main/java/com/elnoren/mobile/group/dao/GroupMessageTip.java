/*
 * Holds one user's message-tip settings for a group: three ids, a last update time and an int
 * suppress value. It moves between Android components as a Parcelable. Because a Parcel is read
 * back by position, writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.elnoren.mobile.group.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMessageTip implements Parcelable {

    private String userId;
    private String groupId;
    private String groupBBSId;
    private long lastUpdateTime;
    private int suppressTip;


    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getSuppressTip() {
        return suppressTip;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSuppressTip(int suppressTip) {
        this.suppressTip = suppressTip;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three strings, then a long, then an int. Adding or reordering a field needs the
        // same change in the Parcel constructor, or every later value is read from the wrong
        // position.
        dest.writeString(this.userId);
        dest.writeString(this.groupId);
        dest.writeString(this.groupBBSId);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.suppressTip);
    }

    /**
     * createFromParcel hands the Parcel to the Parcel constructor; newArray returns an array of
     * the requested size whose slots are all null.
     */
    public static final Creator<GroupMessageTip> CREATOR = new Creator<GroupMessageTip>() {

        @Override
        public GroupMessageTip createFromParcel(Parcel in) {
            return new GroupMessageTip(in);
        }

        @Override
        public GroupMessageTip[] newArray(int size) {
            return new GroupMessageTip[size];
        }
    };

    public GroupMessageTip() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: userId, groupId, groupBBSId,
     * lastUpdateTime, suppressTip.
     */
    public GroupMessageTip(Parcel in) {
        this.userId = in.readString();
        this.groupId = in.readString();
        this.groupBBSId = in.readString();
        this.lastUpdateTime = in.readLong();
        this.suppressTip = in.readInt();
    }
}
