/*
 * Holds one message inside a forward: sender id, message id, type, text content, send time and a
 * list of Attachments, plus four transient display values. Only the six non-transient fields pass
 * through the Parcel. Items sort by send_time through compareTo.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.elnoren.mobile.attachment.Attachment;

import java.io.File;
import java.util.List;

public class MessageForwardItem implements Parcelable, Comparable<MessageForwardItem> {

    private String uid;//发送者id
    private String msgId;//消息id
    private int type;
    private String content;
    private long send_time;
    private List<Attachment> attachment;

    /**
     * Being transient keeps these four out of Java serialization, and Gson skips transient fields
     * under its default settings. writeToParcel leaves them out too, so after unparcelling they
     * are null or zero and must be set again.
     */
    private transient File file;
    private transient String imageUrl;
    private transient String text;
    private transient long voiceLength;

    public MessageForwardItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public File getFile() {
        return file;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getSend_time() {
        return send_time;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // msgId is written before uid, the reverse of their declaration order, and the Parcel
        // constructor reads them in this same order.
        dest.writeString(this.msgId);
        dest.writeString(this.uid);
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeLong(this.send_time);
        // writeTypedList writes each Attachment without its class name, so the reader must pass
        // Attachment.CREATOR to createTypedArrayList. A null list reads back as null.
        dest.writeTypedList(this.attachment);
    }

    public MessageForwardItem(Parcel in) {
        this.msgId = in.readString();
        this.uid = in.readString();
        this.type = in.readInt();
        this.content = in.readString();
        this.send_time = in.readLong();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Creator<MessageForwardItem> CREATOR = new Creator<MessageForwardItem>() {
        @Override
        public MessageForwardItem createFromParcel(Parcel source) {
            return new MessageForwardItem(source);
        }

        @Override
        public MessageForwardItem[] newArray(int size) {
            return new MessageForwardItem[size];
        }
    };

    /**
     * 按发送时间排序
     */
    @Override
    public int compareTo(@NonNull MessageForwardItem o) {
        // Compares the values instead of subtracting them, because send_time - o.send_time can
        // overflow a long and would also need a lossy cast to int. For example, 100 against 200
        // gives -1, so the earlier item sorts first, and equal times give 0.
        return (send_time == o.send_time ? 0 : (send_time < o.send_time ? -1 : 1));
    }
}
