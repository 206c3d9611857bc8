/*
 * Pairs an integer activeId with a string groupId and makes the pair Parcelable, so it can sit in
 * Parcel-based lists such as the one in ActiveData. writeToParcel and the Parcel constructor must
 * keep the same int-then-string order, or each field would be read from the other's bytes.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveDetailBean implements Parcelable {

    private int activeId;
    private String groupId;

    public ActiveDetailBean(Parcel in) {
        activeId = in.readInt();
        // readString returns null when a null groupId was written, so getGroupId may return null.
        groupId = in.readString();
    }

    public static final Creator<ActiveDetailBean> CREATOR = new Creator<ActiveDetailBean>() {
        @Override
        public ActiveDetailBean createFromParcel(Parcel in) {
            return new ActiveDetailBean(in);
        }

        @Override
        public ActiveDetailBean[] newArray(int size) {
            return new ActiveDetailBean[size];
        }
    };

    public int getActiveId() {
        return activeId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activeId);
        dest.writeString(groupId);
    }
}
