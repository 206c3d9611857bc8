/*
 * Records whether a mark is shown for the message named by msgId, together with a keyword, and
 * carries the three values through Parcels.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgMarkInfo implements Parcelable {
    private boolean isMarkShow;
    private String keyword;
    private String msgId;

    public MsgMarkInfo(Parcel in) {
        // The flag travels as a single byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isMarkShow = in.readByte() != 0;
        keyword = in.readString();
        msgId = in.readString();
    }
    /**
     * Leaves the flag false and both strings null until the setters run.
     */
    public MsgMarkInfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isMarkShow() {
        return isMarkShow;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMarkShow(boolean markShow) {
        isMarkShow = markShow;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte must stay first, because the constructor reads it before the two strings.
        dest.writeByte((byte) (isMarkShow ? 1 : 0));
        dest.writeString(keyword);
        dest.writeString(msgId);
    }
    public static final Parcelable.Creator<MsgMarkInfo> CREATOR = new Parcelable.Creator<MsgMarkInfo>() {
        @Override
        public MsgMarkInfo createFromParcel(Parcel in) {
            return new MsgMarkInfo(in);
        }

        @Override
        public MsgMarkInfo[] newArray(int size) {
            return new MsgMarkInfo[size];
        }
    };

}
