/*
 * Carries a chat message as an attachment: conversation id, type, name and owner, plus message id,
 * content, sender and a long timestamp. All eight fields have setters, but only the conversation
 * name and the message content have getters, so the other fields can be read back only after the
 * object has gone through a Parcel. writeToParcel and the Parcel constructor share one field order
 * that must stay in step.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forwarded chat message carried as an attachment.
 */
public class AttChatMessage implements Parcelable {

    private String conversationId;
    private int conversationType;
    private String conversationName;
    private String conversationOwner;
    private String messageId;
    private String messageContent;
    private String messageSender;
    private long messageTime;

    public AttChatMessage() {
    }

    /**
     * Reads the fields in writeToParcel's order; conversationType comes second as an int and
     * messageTime comes last as a long.
     */
    protected AttChatMessage(Parcel in) {
        conversationId = in.readString();
        conversationType = in.readInt();
        conversationName = in.readString();
        conversationOwner = in.readString();
        messageId = in.readString();
        messageContent = in.readString();
        messageSender = in.readString();
        messageTime = in.readLong();
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getMessageContent() {
        return messageContent;
    }

    /**
     * Each setter only stores its value and checks nothing, so null ids and names pass straight
     * into the parcel.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /** 1 a one-to-one chat, 2 a group chat. */
    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public void setConversationOwner(String conversationOwner) {
        this.conversationOwner = conversationOwner;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: seven strings and one int in fixed slots, then
        // the long time at the end.
        dest.writeString(conversationId);
        dest.writeInt(conversationType);
        dest.writeString(conversationName);
        dest.writeString(conversationOwner);
        dest.writeString(messageId);
        dest.writeString(messageContent);
        dest.writeString(messageSender);
        dest.writeLong(messageTime);
    }

    /**
     * Rebuilds chat messages through the protected constructor; newArray allocates an array of
     * nulls.
     */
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
