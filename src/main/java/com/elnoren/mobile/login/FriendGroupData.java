/*
 * Pairs a FriendGroup with a checked flag as a Parcelable, so a group and its selection state can
 * pass together between Android components.
 */
package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.FriendGroup;

public class FriendGroupData implements Parcelable{
    private FriendGroup friendGroup;
    private boolean checked;

    public FriendGroupData(Parcel in) {
        // Reads must follow the write order in writeToParcel: the group first, then one byte for
        // checked.
        friendGroup = in.readParcelable(FriendGroup.class.getClassLoader());
        // The boolean travels as a byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        checked = in.readByte() != 0;
    }

    public static final Creator<FriendGroupData> CREATOR = new Creator<FriendGroupData>() {
        @Override
        public FriendGroupData createFromParcel(Parcel in) {
            return new FriendGroupData(in);
        }

        @Override
        public FriendGroupData[] newArray(int size) {
            return new FriendGroupData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public FriendGroup getFriendGroup() {
        return friendGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setFriendGroup(FriendGroup friendGroup) {
        this.friendGroup = friendGroup;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(friendGroup, flags);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
