/*
 * Represents one log entry: an id, the message text, a millisecond creation time and an account
 * puid. It is parcelled in the order id, msg, createTime, puid, and the Parcel constructor must
 * read in the same order. toString turns the entry into a text block of three lines that starts
 * and ends with the formatted creation time.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志信息类
 */
public class ThreadLog implements Parcelable {

    private String id;
    private String msg;    //日志内容
    private long createTime;    //记录时间
    private String puid;    //账号id


    public ThreadLog() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.msg);
        dest.writeLong(this.createTime);
        dest.writeString(this.puid);
    }

    public ThreadLog(Parcel in) {
        this.id = in.readString();
        this.msg = in.readString();
        this.createTime = in.readLong();
        this.puid = in.readString();
    }

    public static final Parcelable.Creator<ThreadLog> CREATOR = new Parcelable.Creator<ThreadLog>() {
        @Override
        public ThreadLog createFromParcel(Parcel source) {
            return new ThreadLog(source);
        }

        @Override
        public ThreadLog[] newArray(int size) {
            return new ThreadLog[size];
        }
    };


    @Override
    public String toString() {
        // A new formatter is created on every call and nothing is shared between calls; it uses
        // the default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date(createTime));
        // The same date string appears on both the recordTime and end lines. Each line ends with a
        // newline, and a null puid or msg prints as the text null.
        return "recordTime:" + date + "   puid:" + puid + "\n" + "msg:" + msg + "\n" + "end:" + date + "\n";
    }
}
