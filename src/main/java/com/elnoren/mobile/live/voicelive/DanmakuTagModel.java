/*
 * Holds a message id, its text and the sender uid, and carries them through a Parcel.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class DanmakuTagModel implements Parcelable {
    private String messageId;
    /**
     * A CharSequence can carry styled text, but only its plain string survives a Parcel round
     * trip.
     */
    private CharSequence message;
    // 消息发送用户
    private String sendUid;

    public CharSequence getMessage() {
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSendUid() {
        return sendUid;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.messageId);
        // A null message is written as "", so a copy rebuilt from the Parcel returns an empty
        // string rather than null; messageId and sendUid keep null as null.
        parcel.writeString((this.message == null) ? "" : this.message.toString());
        parcel.writeString(this.sendUid);
    }

    public DanmakuTagModel() {
    }

    public DanmakuTagModel(Parcel in) {
        this.messageId = in.readString();
        // readString gives a String, so any spans of the original message are lost here.
        this.message = in.readString();
        this.sendUid = in.readString();
    }

    public static final Creator<DanmakuTagModel> CREATOR = new Creator<DanmakuTagModel>() {
        @Override
        public DanmakuTagModel createFromParcel(Parcel source) {
            return new DanmakuTagModel(source);
        }

        @Override
        public DanmakuTagModel[] newArray(int size) {
            return new DanmakuTagModel[size];
        }
    };
}
