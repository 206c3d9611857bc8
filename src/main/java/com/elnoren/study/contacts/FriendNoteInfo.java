/*
 * Carries a count of notes for one user together with that user's uid, uname and upic. It moves
 * between Android components as a Parcelable whose layout is uid, noteCount, uname, upic.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendNoteInfo implements Parcelable {

    private String uid;
    private int noteCount;
    private String uname;
    private String upic;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUpic() {
        return upic;
    }

    public void setUpic(String upic) {
        this.upic = upic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes alternate string, int, string, string. The constructor must read each field with
     * the matching type and order, or noteCount and the strings after it are misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.noteCount);
        dest.writeString(this.uname);
        dest.writeString(this.upic);
    }

    public FriendNoteInfo() {
    }

    public FriendNoteInfo(Parcel in) {
        this.uid = in.readString();
        this.noteCount = in.readInt();
        this.uname = in.readString();
        this.upic = in.readString();
    }

    public static final Parcelable.Creator<FriendNoteInfo> CREATOR = new Parcelable.Creator<FriendNoteInfo>() {
        @Override
        public FriendNoteInfo createFromParcel(Parcel source) {
            return new FriendNoteInfo(source);
        }

        @Override
        public FriendNoteInfo[] newArray(int size) {
            return new FriendNoteInfo[size];
        }
    };
}
