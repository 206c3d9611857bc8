/*
 * Holds six integer meeting permissions and flags, and copies them through a Parcel as six ints in
 * declaration order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetAuth implements Parcelable {
    public int autoRecord;
    public int shareFrameSet;
    public int videoFrameSet;
    public int open;
    public int translate;
    public int violationCheck;//违规警告

    /**
     * Reads six ints in the order writeToParcel writes them. A new field needs a read and a write
     * at the same position in both methods, or every later value shifts by one slot.
     */
    public MeetAuth(Parcel in) {
        autoRecord = in.readInt();
        shareFrameSet = in.readInt();
        videoFrameSet = in.readInt();
        open = in.readInt();
        translate = in.readInt();
        violationCheck = in.readInt();
    }

    public static final Creator<MeetAuth> CREATOR = new Creator<MeetAuth>() {
        @Override
        public MeetAuth createFromParcel(Parcel in) {
            return new MeetAuth(in);
        }

        @Override
        public MeetAuth[] newArray(int size) {
            return new MeetAuth[size];
        }
    };

    /**
     * Returns 0 because nothing written here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(autoRecord);
        dest.writeInt(shareFrameSet);
        dest.writeInt(videoFrameSet);
        dest.writeInt(open);
        dest.writeInt(translate);
        dest.writeInt(violationCheck);
    }
}
