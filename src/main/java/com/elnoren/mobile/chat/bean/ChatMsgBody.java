/*
 * Minimal message body: a remote file path, the text content and a flag saying whether it is a
 * text message. It is Parcelable and can also be refilled in place by readFromParcel, which reads
 * the fields in the same order as the Parcel constructor.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsgBody implements Parcelable {

    private String remotePath;  //文件地址
    private String content;     //文本内容
    private boolean isText;     //是否为文本消息

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isText() {
        return isText;
    }

    public void setText(boolean text) {
        isText = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remotePath);
        dest.writeString(this.content);
        // The flag goes out as a byte, 1 for true and 0 for false; on reading, any nonzero byte
        // becomes true.
        dest.writeByte(this.isText ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites the fields of an existing instance in the same order that writeToParcel uses; the
     * Parcel must be positioned at the start of this object's data.
     */
    public void readFromParcel(Parcel source) {
        this.remotePath = source.readString();
        this.content = source.readString();
        this.isText = source.readByte() != 0;
    }

    public ChatMsgBody() {
    }

    public ChatMsgBody(Parcel in) {
        this.remotePath = in.readString();
        this.content = in.readString();
        this.isText = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChatMsgBody> CREATOR = new Parcelable.Creator<ChatMsgBody>() {
        @Override
        public ChatMsgBody createFromParcel(Parcel source) {
            return new ChatMsgBody(source);
        }

        @Override
        public ChatMsgBody[] newArray(int size) {
            return new ChatMsgBody[size];
        }
    };
}
