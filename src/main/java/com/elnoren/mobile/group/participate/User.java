/*
 * Carries a reply-list writer's uid, name and picture between Android components as a Parcelable.
 * writeToParcel writes the fields in the order uid, name, pic, and the Parcel constructor reads
 * them back in that same order, so the two must always change together.
 */
package com.elnoren.mobile.group.participate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The writer of a topic in the reply lists: uid, name and picture.
 */
public class User implements Parcelable {
    private int uid;
    private String name;
    private String pic;

    public User() {
    }

    /**
     * The read order must match writeToParcel exactly, or each field would receive another field's
     * bytes.
     */
    protected User(Parcel in) {
        uid = in.readInt();
        name = in.readString();
        pic = in.readString();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(name);
        dest.writeString(pic);
    }

    /**
     * Android uses CREATOR to rebuild single Users and User arrays from a parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
