/*
 * Carries a chat message through a Parcel as its id, sender and time only. The IM message object
 * stays in memory on the sending side. After unparcelling, the first getEMMessage call looks it up
 * again by id in the IM client's chat manager and keeps the result.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

/**
 * A chat message that can travel in a Parcel (search results, screens): it carries the message id, sender and time,
 * and finds the IM message again by its id on the other side.
 */
public class EmMessage implements Parcelable {

    /**
     * Transient and never written by writeToParcel, so after a Parcel round trip it is null until
     * getEMMessage fills it.
     */
    private transient EMMessage emMessage;
    private String msgId;
    private String from;
    private long msgTime;

    /**
     * A null message leaves msgId null, so getEMMessage later returns null without asking the IM
     * client.
     */
    public EmMessage(EMMessage message) {
        this.emMessage = message;
        if (message != null) {
            msgId = message.getMsgId();
            from = message.getFrom();
            msgTime = message.getMsgTime();
        }
    }

    /**
     * Reads msgId, from and msgTime in the order writeToParcel writes them; changing one order
     * without the other misreads the Parcel.
     */
    protected EmMessage(Parcel in) {
        msgId = in.readString();
        from = in.readString();
        msgTime = in.readLong();
    }

    public EMMessage getEMMessage() {
        // When the lookup yields nothing, emMessage stays null, so the next call asks the chat
        // manager again.
        if (emMessage == null && msgId != null) {
            emMessage = EMClient.getInstance().chatManager().getMessage(msgId);
        }
        return emMessage;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(from);
        dest.writeLong(msgTime);
    }

    public static final Creator<EmMessage> CREATOR = new Creator<EmMessage>() {
        @Override
        public EmMessage createFromParcel(Parcel in) {
            return new EmMessage(in);
        }

        @Override
        public EmMessage[] newArray(int size) {
            return new EmMessage[size];
        }
    };
}
