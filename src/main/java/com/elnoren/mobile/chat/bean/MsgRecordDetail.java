/*
 * Holds one message-record row (id, content, name, picture, sender and last message time) and
 * supports both Parcel transport and sorting newest first. The Parcel constructor and
 * writeToParcel share one field order, and compareTo looks only at lastMsgTime.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class MsgRecordDetail implements Parcelable, Comparable<MsgRecordDetail> {
    private String id;
    private String content;
    private long lastMsgTime;
    private String name;
    private String pic;
    private String from;

    public MsgRecordDetail() {

    }

    /**
     * Must read id, content, lastMsgTime, name, pic and from in the same order writeToParcel
     * writes them; lastMsgTime is the only long among them.
     */
    public MsgRecordDetail(Parcel in) {
        id = in.readString();
        content = in.readString();
        lastMsgTime = in.readLong();
        name = in.readString();
        pic = in.readString();
        from = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeLong(lastMsgTime);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeString(from);
    }

    public static final Creator<MsgRecordDetail> CREATOR = new Creator<MsgRecordDetail>() {
        @Override
        public MsgRecordDetail createFromParcel(Parcel in) {
            return new MsgRecordDetail(in);
        }

        @Override
        public MsgRecordDetail[] newArray(int size) {
            return new MsgRecordDetail[size];
        }
    };

    /**
     * Returns 1 when this record is older, so an ascending sort puts larger times first. For times
     * 300 and 500, comparing 300 to 500 gives 1 and the 500 record comes first. Equal times give
     * 0, so a sorted set keeps only one of two records with the same time, while a stable sort
     * keeps their relative order.
     */
    @Override
    public int compareTo(@NonNull MsgRecordDetail detail) {
        if (lastMsgTime == detail.lastMsgTime) return 0;
        else if (lastMsgTime < detail.lastMsgTime) return 1;
        else
            return -1;
    }
}
