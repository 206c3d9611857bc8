/*
 * Describes the message being replied to: the sender's uid and name, a timestamp, a ChatMsgBody,
 * message ids for the sender, recipient and group, and a group flag. It is Parcelable, and the
 * body is nested as its own Parcelable. Writing and both reading paths, the Parcel constructor and
 * readFromParcel, share one field order, so a new field must go in at the same position in all
 * three.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMsgReply implements Parcelable {
    private String uid;
    private String name;//人名
    private long timestamp;//时间戳
    private ChatMsgBody body;//消息体内容
    private String messageId;
    private String messageFrom;
    private String messageTo;
    private String messageGroupId;  //消息的群聊环信id
    private boolean isGroup; //是否是群消息

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public ChatMsgBody getBody() {
        return body;
    }

    public void setBody(ChatMsgBody body) {
        this.body = body;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public String getMessageTo() {
        return messageTo;
    }

    public void setMessageTo(String messageTo) {
        this.messageTo = messageTo;
    }

    public String getMessageGroupId() {
        return messageGroupId;
    }

    public void setMessageGroupId(String messageGroupId) {
        this.messageGroupId = messageGroupId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeLong(this.timestamp);
        // writeParcelable stores the body's class name before its fields; a null body is written
        // as null and is read back as null.
        dest.writeParcelable(this.body, flags);
        dest.writeString(this.messageId);
        dest.writeString(this.messageFrom);
        dest.writeString(this.messageTo);
        dest.writeString(this.messageGroupId);
        // The boolean goes out as a byte, 1 for a group message and 0 otherwise.
        dest.writeByte(this.isGroup ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills this instance in place and overwrites every field, including body, which becomes
     * null if a null body was written.
     */
    public void readFromParcel(Parcel source) {
        this.uid = source.readString();
        this.name = source.readString();
        this.timestamp = source.readLong();
        // The class loader of ChatMsgBody lets the framework find that class's CREATOR while
        // unparcelling.
        this.body = source.readParcelable(ChatMsgBody.class.getClassLoader());
        this.messageId = source.readString();
        this.messageFrom = source.readString();
        this.messageTo = source.readString();
        this.messageGroupId = source.readString();
        this.isGroup = source.readByte() != 0;
    }

    public ChatMsgReply() {
    }

    /**
     * Uses the same sequence as readFromParcel; the two bodies are separate copies, so any change
     * must be made in both.
     */
    public ChatMsgReply(Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.timestamp = in.readLong();
        this.body = in.readParcelable(ChatMsgBody.class.getClassLoader());
        this.messageId = in.readString();
        this.messageFrom = in.readString();
        this.messageTo = in.readString();
        this.messageGroupId = in.readString();
        this.isGroup = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChatMsgReply> CREATOR = new Parcelable.Creator<ChatMsgReply>() {
        @Override
        public ChatMsgReply createFromParcel(Parcel source) {
            return new ChatMsgReply(source);
        }

        @Override
        public ChatMsgReply[] newArray(int size) {
            return new ChatMsgReply[size];
        }
    };
}
