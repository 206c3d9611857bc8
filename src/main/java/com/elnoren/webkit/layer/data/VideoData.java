/*
 * Parcelable holder for a video result: a result code, message, object id, resource id, three
 * string fields md, hd and sd, and an optional timeTag. It has only getters, setters and parcel
 * support, so it carries values without checking them. timeTag is a boxed Long so it can be
 * absent, and the parcel marks its presence with a flag byte.
 */
package com.elnoren.webkit.layer.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoData implements Parcelable {

    private int result;
    private String msg;
    private String objectid;
    private String resId;
    private String md;
    private String hd;
    private String sd;
    /**
     * Boxed so that null can mean no value; getTimeTag may therefore return null and unboxing it
     * would throw.
     */
    private Long timeTag;

    public String getHd() {
        return hd;
    }

    public String getMd() {
        return md;
    }

    public String getMsg() {
        return msg;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getResId() {
        return resId;
    }

    public int getResult() {
        return result;
    }

    public String getSd() {
        return sd;
    }

    public Long getTimeTag() {
        return timeTag;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setTimeTag(Long timeTag) {
        this.timeTag = timeTag;
    }

    /**
     * Used when an instance is built empty and filled through setters or by JSON parsing.
     */
    public VideoData() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, with the timeTag flag and
        // value last.
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.objectid);
        dest.writeString(this.resId);
        dest.writeString(this.md);
        dest.writeString(this.hd);
        dest.writeString(this.sd);
        // Parcel.writeLong takes a primitive, so a flag byte records presence: a null timeTag
        // writes only 0, while a timeTag of 42 writes 1 followed by 42.
        if (this.timeTag == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.timeTag);
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; changing the order in one place and not
     * the other shifts every following value.
     */
    public VideoData(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.objectid = in.readString();
        this.resId = in.readString();
        this.md = in.readString();
        this.hd = in.readString();
        this.sd = in.readString();
        // Only a zero flag means absent; any other byte is taken as present and a long is read
        // after it.
        if (in.readByte() == 0) {
            this.timeTag = null;
        } else {
            this.timeTag = in.readLong();
        }
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
