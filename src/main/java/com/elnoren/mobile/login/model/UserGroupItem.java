/*
 * Holds one group's numeric id and name and parcels them as an int followed by a string.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级，年级etc.
 */

public class UserGroupItem implements Parcelable {
    private int id;
    private String groupname;

    /**
     * This is the only constructor, so instances are built from a Parcel by CREATOR; it reads in
     * writeToParcel's order, id first, then name.
     */
    public UserGroupItem(Parcel in) {
        id = in.readInt();
        groupname = in.readString();
    }

    public static final Creator<UserGroupItem> CREATOR = new Creator<UserGroupItem>() {
        @Override
        public UserGroupItem createFromParcel(Parcel in) {
            return new UserGroupItem(in);
        }

        @Override
        public UserGroupItem[] newArray(int size) {
            return new UserGroupItem[size];
        }
    };

    public String getGroupname() {
        return groupname;
    }

    public int getId() {
        return id;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // groupname may be null, because writeString and readString carry null through the parcel.
        dest.writeInt(id);
        dest.writeString(groupname);
    }
}
