/*
 * Pairs fid and uid with a time value and passes them as a Parcelable. equals and hashCode use
 * only fid and uid. A hash set or map of these therefore holds at most one entry per pair, and
 * time can change without moving the entry.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LastPunchTimeEntity implements Parcelable {

    /**
     * Time stays 0 until setTime is called.
     */
    public LastPunchTimeEntity(int fid, String uid) {
        this.fid = fid;
        this.uid = uid;
    }

    private int fid;
    private String uid;
    private long time;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LastPunchTimeEntity that = (LastPunchTimeEntity) o;
        return Objects.equals(fid, that.fid) && Objects.equals(uid, that.uid);
    }

    public int getFid() {
        return fid;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fid, uid);
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.uid);
        dest.writeLong(this.time);
    }

    public LastPunchTimeEntity(Parcel in) {
        this.fid = in.readInt();
        this.uid = in.readString();
        this.time = in.readLong();
    }

    public static final Creator<LastPunchTimeEntity> CREATOR = new Creator<LastPunchTimeEntity>() {
        @Override
        public LastPunchTimeEntity createFromParcel(Parcel source) {
            return new LastPunchTimeEntity(source);
        }

        @Override
        public LastPunchTimeEntity[] newArray(int size) {
            return new LastPunchTimeEntity[size];
        }
    };
}
