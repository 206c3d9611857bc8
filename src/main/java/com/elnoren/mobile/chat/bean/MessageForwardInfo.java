/*
 * Pairs a message id with one Attachment and one MessageForwardItem, and moves the three through a
 * Parcel in the order msgId, attach, messageForwardItem. Apart from Parcel handling it has only
 * plain getters and setters.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

public class MessageForwardInfo implements Parcelable {
    private String msgId;//消息id
    private Attachment attach;//附件只支持单个消息转发多个附件样式无需对应样式
    private MessageForwardItem messageForwardItem;

    public MessageForwardInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public Attachment getAttach() {
        return attach;
    }

    public MessageForwardItem getMessageForwardItem() {
        return messageForwardItem;
    }

    public String getMsgId() {
        return msgId;
    }


    public void setAttach(Attachment attach) {
        this.attach = attach;
    }

    public void setMessageForwardItem(MessageForwardItem messageForwardItem) {
        this.messageForwardItem = messageForwardItem;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msgId);
        // writeParcelable stores each object's class name before its data, so a null attach or a
        // null item reads back as null.
        dest.writeParcelable(this.attach, flags);
        dest.writeParcelable(this.messageForwardItem, flags);
    }

    public MessageForwardInfo(Parcel in) {
        this.msgId = in.readString();
        // The Attachment and MessageForwardItem class loaders let readParcelable find the classes
        // named in the parcel.
        this.attach = in.readParcelable(Attachment.class.getClassLoader());
        this.messageForwardItem = in.readParcelable(MessageForwardItem.class.getClassLoader());
    }

    public static final Creator<MessageForwardInfo> CREATOR = new Creator<MessageForwardInfo>() {
        @Override
        public MessageForwardInfo createFromParcel(Parcel source) {
            return new MessageForwardInfo(source);
        }

        @Override
        public MessageForwardInfo[] newArray(int size) {
            return new MessageForwardInfo[size];
        }
    };
}
