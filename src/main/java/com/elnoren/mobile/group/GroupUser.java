/*
 * Holds one group member's record (circle id, click count, id, join time, person id, photo, status
 * and username) as a mutable bean that can travel in an Android Parcel. writeToParcel flattens the
 * fields, and CREATOR rebuilds an instance through the Parcel constructor. Both sides must keep
 * the same field order and types.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupUser implements Parcelable {
    private String circleId;
    private int clickCount;
    private String id;
    private long joinTime ;
    private String personId;
    private String photo;
    private int status;
    private String username;
    public GroupUser() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }


    public String getCircleId() {
        return circleId;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getId() {
        return id;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getPersonId() {
        return personId;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is string, int, string, long, string, string, int, string, and
        // GroupUser(Parcel) must read in exactly this order; changing only one side shifts every
        // later value into the wrong field.
        dest.writeString(this.circleId);
        dest.writeInt(this.clickCount);
        dest.writeString(this.id);
        dest.writeLong(this.joinTime);
        dest.writeString(this.personId);
        dest.writeString(this.photo);
        dest.writeInt(this.status);
        dest.writeString(this.username);
    }

    /**
     * Android looks up this static CREATOR field when unparceling. createFromParcel delegates to
     * the Parcel constructor, and newArray returns an array of the requested length filled with
     * nulls.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public GroupUser createFromParcel(Parcel in) {
            return new GroupUser(in);
        }

        public GroupUser[] newArray(int size) {
            return new GroupUser[size];
        }
    };

    /**
     * Reads the fields back in the same order and types that writeToParcel wrote them.
     */
    public GroupUser(Parcel source) {
        this.circleId = source.readString();
        this.clickCount = source.readInt();
        this.id = source.readString();
        this.joinTime = source.readLong();
        this.personId = source.readString();
        this.photo = source.readString();
        this.status = source.readInt();
        this.username = source.readString();
    }
}
