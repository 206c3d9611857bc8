/*
 * Describes one reader of a message (a user id, a second id and a time) and carries them across
 * Parcels.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息阅读列表获取实体
 */
public class MsgReadUserInfo implements Parcelable {
    private long time;
    private String fromUid;
    private String fromPuid;

    /**
     * Starts time at -1 rather than 0. Only this constructor sets that default, while the Parcel
     * constructor takes whatever time was written.
     */
    public MsgReadUserInfo(){
        time=-1;
    }
    public MsgReadUserInfo(Parcel in) {
        // The parcel order is fromUid, fromPuid, time, which differs from the declaration order;
        // writeToParcel follows the same order and the two must stay aligned.
        fromUid = in.readString();
        fromPuid = in.readString();
        time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFromPuid() {
        return fromPuid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public long getTime() {
        return time;
    }

    public void setFromPuid(String fromPuid) {
        this.fromPuid = fromPuid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromUid);
        dest.writeString(fromPuid);
        dest.writeLong(time);
    }
    public static final Creator<MsgReadUserInfo> CREATOR = new Creator<MsgReadUserInfo>() {
        @Override
        public MsgReadUserInfo createFromParcel(Parcel in) {
            return new MsgReadUserInfo(in);
        }

        @Override
        public MsgReadUserInfo[] newArray(int size) {
            return new MsgReadUserInfo[size];
        }
    };
}
