/*
 * Parcelable value holding a note's cid, its version number and a deleted field stored as an int.
 * The Parcel constructor reads the fields in the order writeToParcel writes them (string, int,
 * int), and both must change together when a field is added.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteVersion implements Parcelable {

    private String noteCid;
    private int version;
    private int deleted;

    public NoteVersion() {

    }

    public NoteVersion(Parcel in) {
        this.noteCid = in.readString();
        this.version = in.readInt();
        this.deleted = in.readInt();
    }

    public static final Parcelable.Creator<NoteVersion> CREATOR = new Parcelable.Creator<NoteVersion>() {
        @Override
        public NoteVersion createFromParcel(Parcel source) {
            return new NoteVersion(source);
        }

        @Override
        public NoteVersion[] newArray(int size) {
            return new NoteVersion[size];
        }
    };

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data carries no field names, so this order is the only thing that lets the Parcel
     * constructor restore each value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.noteCid);
        dest.writeInt(this.version);
        dest.writeInt(this.deleted);
    }
}
