/*
 * Holds one chat message as plain fields and carries it between Android components through a
 * Parcel. Callers fill it with the no-argument constructor and setters. writeToParcel flattens the
 * fields in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor, which
 * reads them back in that same order. No value is checked or derived: each getter returns what was
 * last set or read.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 环信消息体
 */
public class HxMessage implements Parcelable{
    private int id;//唯一id
    private int chat_man_id;//聊天对象id
    private int tuid;//聊天对象id
    private String chat_man_name;//聊天对象名称
    private String content;//消息文本内容
    private String ext;//环信自定义消息
    private String icon;//聊天对象头像
    private String name;//消息所属用户姓名
    private String hx_msg_id;//环信消息id
    private String msg_id;//服务器生成消息id
    private String voice_url;//语音消息 url
    private String img_url;//图片消息 url
    private int msg_type;//消息类型
    private int msg_status;//消息状态
    /**
     * Held as a long, so it is written with writeLong and must be read with readLong; reading it
     * as an int would shift every later value in the parcel.
     */
    private long msg_time;//发送时间

    public HxMessage() {
    }

    public int getChat_man_id() {
        return chat_man_id;
    }

    public String getChat_man_name() {
        return chat_man_name;
    }

    public String getContent() {
        return content;
    }

    public String getExt() {
        return ext;
    }

    public String getHx_msg_id() {
        return hx_msg_id;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public long getMsg_time() {
        return msg_time;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public String getName() {
        return name;
    }

    public int getTuid() {
        return tuid;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setChat_man_id(int chat_man_id) {
        this.chat_man_id = chat_man_id;
    }

    public void setChat_man_name(String chat_man_name) {
        this.chat_man_name = chat_man_name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setHx_msg_id(String hx_msg_id) {
        this.hx_msg_id = hx_msg_id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
    }

    public void setMsg_time(long msg_time) {
        this.msg_time = msg_time;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTuid(int tuid) {
        this.tuid = tuid;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only ints, a long and strings, and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is not the declaration order, and the Parcel constructor reads in
        // exactly this order. Adding, removing or moving a field needs the same change in both
        // places, or every later field is misread. writeString and readString carry null, so null
        // strings survive the trip.
        dest.writeInt(this.id);
        dest.writeInt(this.chat_man_id);
        dest.writeString(this.chat_man_name);
        dest.writeString(this.content);
        dest.writeString(this.hx_msg_id);
        dest.writeString(this.msg_id);
        dest.writeString(this.icon);
        dest.writeString(this.ext);
        dest.writeInt(this.msg_status);
        dest.writeLong(this.msg_time);
        dest.writeInt(this.msg_type);
        dest.writeString(this.name);
        dest.writeInt(this.tuid);
        dest.writeString(this.voice_url);
        dest.writeString(this.img_url);
    }

    public HxMessage(Parcel in) {
        // Mirrors writeToParcel value by value. For example, chat_man_id is the second int written
        // and is read second, and tuid comes after name on both sides.
        this.id = in.readInt();
        this.chat_man_id = in.readInt();
        this.chat_man_name = in.readString();
        this.content = in.readString();
        this.hx_msg_id = in.readString();
        this.msg_id = in.readString();
        this.icon = in.readString();
        this.ext = in.readString();
        this.msg_status = in.readInt();
        this.msg_time = in.readLong();
        this.msg_type = in.readInt();
        this.name = in.readString();
        this.tuid = in.readInt();
        this.voice_url = in.readString();
        this.img_url = in.readString();
    }

    /**
     * The platform looks up this static field by name when it unparcels an HxMessage, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<HxMessage> CREATOR = new Creator<HxMessage>() {
        @Override
        public HxMessage createFromParcel(Parcel source) {
            return new HxMessage(source);
        }

        @Override
        public HxMessage[] newArray(int size) {
            // Used when a Parcel reads an array of HxMessage. It returns an array of the requested
            // size with every slot null.
            return new HxMessage[size];
        }
    };
}
