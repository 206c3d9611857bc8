/*
 * Holds a course-player note mark (a cid string, an Attachment and a long time) and passes it
 * between Android components as a Parcelable.
 */
package com.elnoren.mobile.player.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

public class PlayerNoteMarkData implements Parcelable {
    private String cid;
    private Attachment attachment;
    private long time;

    public PlayerNoteMarkData() {
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getCid() {
        return cid;
    }

    public long getTime() {
        return time;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes attachment, then time, then cid. The Parcel constructor must read them back in
     * exactly this order, because a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.attachment, flags);
        dest.writeLong(this.time);
        dest.writeString(this.cid);
    }

    public PlayerNoteMarkData(Parcel in) {
        // The Attachment class loader is needed to recreate the nested Parcelable.
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.time = in.readLong();
        this.cid = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PlayerNoteMarkData> CREATOR = new Parcelable.Creator<PlayerNoteMarkData>() {
        @Override
        public PlayerNoteMarkData createFromParcel(Parcel source) {
            return new PlayerNoteMarkData(source);
        }

        @Override
        public PlayerNoteMarkData[] newArray(int size) {
            return new PlayerNoteMarkData[size];
        }
    };
}
