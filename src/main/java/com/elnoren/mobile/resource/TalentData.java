/*
 * Carries one recommended user's ids, name, picture and praise state, and can travel inside a
 * Bundle or Intent as a Parcelable. The Parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them, and CREATOR is what the platform calls to rebuild instances and
 * arrays.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended user (talent) whose shared resources can be followed: name, avatar, ids, and
 * whether the current user praised them, with the praise count.
 */
public class TalentData implements Parcelable {
    private String tid;
    private String puid;
    private String name;
    private String pic;
    private int praised;
    private int praiseCnt;

    public TalentData() {
    }

    /**
     * Reads four strings and then two ints, in the same order writeToParcel writes them. Adding,
     * removing or reordering a field must change both places, or every later field is read from
     * the wrong position.
     */
    protected TalentData(Parcel in) {
        tid = in.readString();
        puid = in.readString();
        name = in.readString();
        pic = in.readString();
        // praised is kept as an int rather than a boolean, so it goes through readInt and writeInt
        // the same way as praiseCnt.
        praised = in.readInt();
        praiseCnt = in.readInt();
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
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

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeInt(praised);
        dest.writeInt(praiseCnt);
    }

    /**
     * Parcelable needs this field under the name CREATOR; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<TalentData> CREATOR = new Creator<TalentData>() {
        @Override
        public TalentData createFromParcel(Parcel in) {
            return new TalentData(in);
        }

        @Override
        public TalentData[] newArray(int size) {
            return new TalentData[size];
        }
    };
}
