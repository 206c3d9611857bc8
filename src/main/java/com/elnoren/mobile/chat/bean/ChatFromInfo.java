/*
 * Parcelable carrier for where a chat comes from: two string ids, an int type and a free-form data
 * string. Fields are written as uid, puid, type, dataInfo and read back by the Parcel constructor
 * in that same order, so both methods must change together.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatFromInfo implements Parcelable {
    private String uid;
    private String puid;
    private int type;
    private String dataInfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        // This int sits between strings; reading it with readString or moving it shifts every
        // later field.
        dest.writeInt(this.type);
        dest.writeString(this.dataInfo);
    }

    /**
     * Leaves all strings null and type at 0, for callers that fill the fields through setters.
     */
    public ChatFromInfo() {
    }

    public ChatFromInfo(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        this.type = in.readInt();
        this.dataInfo = in.readString();
    }

    public static final Parcelable.Creator<ChatFromInfo> CREATOR = new Parcelable.Creator<ChatFromInfo>() {
        @Override
        public ChatFromInfo createFromParcel(Parcel source) {
            return new ChatFromInfo(source);
        }

        @Override
        public ChatFromInfo[] newArray(int size) {
            return new ChatFromInfo[size];
        }
    };
}
