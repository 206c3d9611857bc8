/*
 * Holds one chat record row: the conversation and SDK message ids, the message type, the sender's
 * icon and name, the content, image and voice URLs, an extension string, several int status flags,
 * a timestamp, a device type and a user id. It is Parcelable: writeToParcel writes the sixteen
 * fields in declaration order, and the Parcel constructor reads them back in that order. Because
 * ints, longs and strings are mixed, a single step out of order shifts every later read.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRecord implements Parcelable {
    private int id;
    private String chatManId;//会话人id
    private String hxMsgId;//环信消息id
    private int msgType;//消息类型
    private String icon;//头像
    private String content;//消息内容
    /**
     * This is an int, not a boolean; the shown code stores and parcels it as given, without
     * checking its range.
     */
    private int isDel;//是否删除
    private int isWithdraw;//是否撤回
    private int msgStatus;//消息发送状态
    private long msgTime;//时间戳
    private String name;//名称
    /**
     * The name has an underscore, so its accessors are getTerminal_type and setTerminal_type.
     */
    private int terminal_type;//设备类型
    private long tuid;//用户 Uid
    private String imgUrl;//图片url
    private String voiceUrl;//语音url
    private String ext; //消息扩展

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChatManId() {
        return chatManId;
    }

    public void setChatManId(String chatManId) {
        this.chatManId = chatManId;
    }

    public String getHxMsgId() {
        return hxMsgId;
    }

    public void setHxMsgId(String hxMsgId) {
        this.hxMsgId = hxMsgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getIsWithdraw() {
        return isWithdraw;
    }

    public void setIsWithdraw(int isWithdraw) {
        this.isWithdraw = isWithdraw;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTerminal_type() {
        return terminal_type;
    }

    public void setTerminal_type(int terminal_type) {
        this.terminal_type = terminal_type;
    }

    public long getTuid() {
        return tuid;
    }

    public void setTuid(long tuid) {
        this.tuid = tuid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order: id, chatManId, hxMsgId, msgType, icon, content, isDel, isWithdraw, msgStatus,
     * msgTime, name, terminal_type, tuid, imgUrl, voiceUrl, ext.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.chatManId);
        dest.writeString(this.hxMsgId);
        dest.writeInt(this.msgType);
        dest.writeString(this.icon);
        dest.writeString(this.content);
        dest.writeInt(this.isDel);
        dest.writeInt(this.isWithdraw);
        dest.writeInt(this.msgStatus);
        // msgTime and tuid are the only two longs; both must be read with readLong, not readInt.
        dest.writeLong(this.msgTime);
        dest.writeString(this.name);
        dest.writeInt(this.terminal_type);
        dest.writeLong(this.tuid);
        dest.writeString(this.imgUrl);
        dest.writeString(this.voiceUrl);
        dest.writeString(this.ext);
    }

    /**
     * Leaves the ints and longs at 0 and the strings null until setters are called.
     */
    public ChatRecord() {
    }

    /**
     * Follows writeToParcel field by field; for example, reading tuid with readInt would take only
     * part of its bytes and shift imgUrl and every read after it.
     */
    public ChatRecord(Parcel in) {
        this.id = in.readInt();
        this.chatManId = in.readString();
        this.hxMsgId = in.readString();
        this.msgType = in.readInt();
        this.icon = in.readString();
        this.content = in.readString();
        this.isDel = in.readInt();
        this.isWithdraw = in.readInt();
        this.msgStatus = in.readInt();
        this.msgTime = in.readLong();
        this.name = in.readString();
        this.terminal_type = in.readInt();
        this.tuid = in.readLong();
        this.imgUrl = in.readString();
        this.voiceUrl = in.readString();
        this.ext = in.readString();
    }

    public static final Parcelable.Creator<ChatRecord> CREATOR = new Parcelable.Creator<ChatRecord>() {
        @Override
        public ChatRecord createFromParcel(Parcel source) {
            return new ChatRecord(source);
        }

        @Override
        public ChatRecord[] newArray(int size) {
            return new ChatRecord[size];
        }
    };
}
