/*
 * Describes a file sent in a chat and keeps its attachment in two forms: the parsed Attachment
 * object and its JSON text in attachStr. Each setter for one form clears the other. Each getter
 * rebuilds a missing form from the one present: Gson turns the object into text, and
 * AttachmentParser turns text into an object and also updates attachmentType. Equality and hashing
 * depend on msgId alone, and the whole object can be moved through a Parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import app.content.GsonHolder;

import java.util.Objects;

import attachment2.AttachmentParser;

/**
 * 聊天文件
 */
public class MessageFileInfo implements Parcelable {
    private int id;
    private String conversationId;        //会话 ID
    private String msgId;            //消息的唯一 id 用于判断显示哪些数据
    private String tuid;             //对话用户 ID 数据归属于谁的用于依据 ID 做区分显示对应的数据
    private String name;//用于显示的名字
    private String title;//文件消息中的标题
    private int status;
    private int sync;
    private int attachmentType;
    private long send_time;
    private long topTime;//置顶时间，置顶的时候，这个属性为置顶的那个时间，否则为0
    private Attachment attachment;
    private String attachStr;

    public MessageFileInfo() {
    }

    public void clearAttachStr(){
        // Drops only the cached text and keeps the Attachment, so the next getAttachStr serializes
        // the current object again.
        attachStr = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances are equal when their msgId strings are equal, whatever their other fields
        // hold. Two instances with a null msgId also count as equal, because Objects.equals treats
        // two nulls as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageFileInfo that = (MessageFileInfo) o;
        return Objects.equals(msgId, that.msgId);
    }

    public String getAttachStr() {
        // Builds the text lazily, only when no non-empty text is cached and an Attachment exists,
        // and then caches it. With both forms absent the result is null. An empty string with no
        // Attachment is returned unchanged.
        if(TextUtils.isEmpty(attachStr)&&attachment!=null){
            attachStr = GsonHolder.gson().toJson(attachment);
        }
        return attachStr;
    }

    public Attachment getAttachment() {
        // Parses only when no object is held and the text is non-empty. If the parse returns null,
        // attachment stays null and attachmentType keeps its old value, so the next call tries the
        // parse again.
        if(attachment==null&&!TextUtils.isEmpty(attachStr)){
            attachment = AttachmentParser.parseAttachment(attachStr);
            if (attachment!=null){
                // Keeps attachmentType matched to the parsed object. Apart from its own setter,
                // this is the only place the value changes.
                setAttachmentType(attachment.getAttachmentType());
            }
        }
        return attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public long getSend_time() {
        return send_time;
    }

    public int getStatus() {
        return status;
    }

    public int getSync() {
        return sync;
    }

    public String getTitle() {
        return title;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getTuid() {
        return tuid;
    }

    @Override
    public int hashCode() {
        // Hashes msgId alone so the result agrees with equals. For example, a HashSet keeps only
        // one of two instances that share a msgId, even if their other fields differ.
        return Objects.hash(msgId);
    }

    public void setAttachStr(String attachStr) {
        // Setting the text discards the object, so getAttachment parses the new text instead of
        // returning an object built from the old one.
        this.attachStr = attachStr;
        this.attachment = null;
    }

    public void setAttachment(Attachment attach) {
        this.attachment = attach;
        // Setting the object discards the text, so getAttachStr serializes the new object instead
        // of returning stale JSON.
        this.attachStr = null;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes attachment and attachStr exactly as they stand, without filling either one from
        // the other. The Parcel constructor reads in this exact order, so any field change must be
        // made in both places.
        dest.writeInt(this.id);
        dest.writeString(this.conversationId);
        dest.writeString(this.msgId);
        dest.writeParcelable(this.attachment, flags);
        dest.writeString(this.attachStr);
        dest.writeLong(this.send_time);
        dest.writeString(this.title);
        dest.writeString(this.tuid);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeInt(this.sync);
    }

    public MessageFileInfo(Parcel in) {
        this.id = in.readInt();
        this.conversationId = in.readString();
        this.msgId = in.readString();
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.attachStr = in.readString();
        this.send_time = in.readLong();
        this.title = in.readString();
        this.tuid = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.sync = in.readInt();
    }

    public static final Creator<MessageFileInfo> CREATOR = new Creator<MessageFileInfo>() {
        @Override
        public MessageFileInfo createFromParcel(Parcel source) {
            return new MessageFileInfo(source);
        }

        @Override
        public MessageFileInfo[] newArray(int size) {
            return new MessageFileInfo[size];
        }
    };
}
