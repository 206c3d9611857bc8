/*
 * Holds a uid and a name and can cross an Android Parcel, writing and reading the two strings in
 * the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person mentioned with @ in a topic or reply: their puid and name.
 */
public class User4AtMe implements Parcelable {
    private String uid;
    private String name;

    public User4AtMe() {
    }

    /**
     * Reads uid and then name, the order writeToParcel writes them. Changing the order in one
     * method but not the other swaps the two values.
     */
    protected User4AtMe(Parcel in) {
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    /**
     * Parcelable creator that Android calls to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<User4AtMe> CREATOR = new Creator<User4AtMe>() {
        @Override
        public User4AtMe createFromParcel(Parcel in) {
            return new User4AtMe(in);
        }

        @Override
        public User4AtMe[] newArray(int size) {
            return new User4AtMe[size];
        }
    };
}
