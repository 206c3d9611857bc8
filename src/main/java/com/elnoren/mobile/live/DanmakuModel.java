/*
 * Holds one message with its time, sender id and message id, and can be passed through a Parcel.
 * writeToParcel and the Parcel constructor must use the same order (time, message, messageId, then
 * sendUid), or the values are read into the wrong fields.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class DanmakuModel implements Parcelable {
    private CharSequence message;
    private long time;
    private String sendUid;
    private String messageId;

    public CharSequence getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public long getTime() {
        return time;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSendUid(String sendUid) {
        this.sendUid = sendUid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        // The message is flattened to a plain String, so any styling spans are lost. A null
        // message is written as an empty string and reads back as empty, not null.
        dest.writeString(message != null ? message.toString() : "");
        dest.writeString(messageId);
        dest.writeString(sendUid);
    }

    public DanmakuModel() {
    }

    public DanmakuModel(Parcel source) {
        this.time = source.readLong();
        this.message = source.readString();
        this.messageId = source.readString();
        this.sendUid = source.readString();
    }

    /**
     * Creator that the Parcelable machinery uses to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DanmakuModel> CREATOR = new Parcelable.Creator<DanmakuModel>() {
        @Override
        public DanmakuModel createFromParcel(Parcel source) {
            return new DanmakuModel(source);
        }

        @Override
        public DanmakuModel[] newArray(int size) {
            return new DanmakuModel[size];
        }
    };

}
