/*
 * Carries a uid and display name as a bean with getters only, which Android can parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A user a chat tip names: the uid and the name shown. */
public class BaseUser implements Parcelable {
    private String uid;
    private String name;

    public BaseUser() {
    }

    /**
     * Reads uid then name, the order writeToParcel writes them; the two methods must stay in step.
     */
    protected BaseUser(Parcel in) {
        uid = in.readString();
        name = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild a BaseUser, or an array of them, from a parcel.
     */
    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel in) {
            return new BaseUser(in);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
