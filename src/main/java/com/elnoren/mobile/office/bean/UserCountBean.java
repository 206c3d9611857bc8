/*
 * Carries one user's uid, name, number and float duration for statistics as a Parcelable. It has
 * getters but no setters, so the fields shown here are filled only by the parcel constructor.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCountBean implements Parcelable {
    private float duration;
    private int number;
    private int uid;
    private String uname;

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public float getDuration() {
        return duration;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of duration, number, uid and uname is the parcel layout, and the parcel
     * constructor reads it back the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.duration);
        dest.writeInt(this.number);
        dest.writeInt(this.uid);
        dest.writeString(this.uname);
    }

    /**
     * Leaves every field at its default: 0, 0.0 or null.
     */
    public UserCountBean() {
    }

    public UserCountBean(Parcel in) {
        this.duration = in.readFloat();
        this.number = in.readInt();
        this.uid = in.readInt();
        this.uname = in.readString();
    }

    public static final Parcelable.Creator<UserCountBean> CREATOR = new Parcelable.Creator<UserCountBean>() {
        @Override
        public UserCountBean createFromParcel(Parcel source) {
            return new UserCountBean(source);
        }

        @Override
        public UserCountBean[] newArray(int size) {
            return new UserCountBean[size];
        }
    };
}
