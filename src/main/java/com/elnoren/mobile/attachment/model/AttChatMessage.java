package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forwarded chat message carried as an attachment.
 */
public class AttChatMessage implements Parcelable {

    private String conversationName;
    private String messageContent;

    public AttChatMessage() {
    }

    protected AttChatMessage(Parcel in) {
        conversationName = in.readString();
        messageContent = in.readString();
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationName);
        dest.writeString(messageContent);
    }

    public static final Creator<AttChatMessage> CREATOR = new Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel in) {
            return new AttChatMessage(in);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
