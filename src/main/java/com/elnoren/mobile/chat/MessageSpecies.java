/*
 * Describes one kind of message: its type, name, subtitle, logo, counts, update time and the URL
 * of its message list. It is passed between Android components as a Parcelable. getUniqueId gives
 * a key built from id and extend_param, which is cached in the object and carried in the Parcel.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MessageSpecies implements Parcelable {

    //消息类型
    private int type;
    //消息的id
    private int id;
    //消息的名字
    private String name;
    //名字下的文字描述
    private String subtitle;
    //消息的头像
    private String logo;
    //未读条数
    private int noRead;
    //消息的条数
    private int allCount = -1;
    //消息更新的时间
    private long updateTime;
    //消息的扩展信息
    private String extend_param;
    //消息的独立id, 由 id、"_uniqueId_" 和 extend_param 拼成
    private String uniqueId;
    //消息跳转
    private String messageListUrl;
    //聚合消息中 工具条的类型
    private int toolbarType = 1;
    //显示的item类型
    private int showNum = 1;



    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public String getMessageListUrl() {
        return messageListUrl;
    }

    public void setMessageListUrl(String messageListUrl) {
        this.messageListUrl = messageListUrl;
    }

    public String getExtend_param() {
        return extend_param;
    }

    public void setExtend_param(String extend_param) {
        this.extend_param = extend_param;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getNoRead() {
        return noRead;
    }

    public void setNoRead(int noRead) {
        this.noRead = noRead;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Built on the first call while uniqueId is empty and kept afterward, so changing id or
     * extend_param later does not change it. Example: id 5 with extend_param "x" gives
     * "5_uniqueId_x"; a null extend_param gives "5_uniqueId_null".
     */
    public String getUniqueId() {
        if(TextUtils.isEmpty(uniqueId)){
            uniqueId = getId()+"_uniqueId_"+extend_param;
        }
        return uniqueId;
    }

    /**
     * Keeps the field defaults: allCount -1, toolbarType 1, showNum 1, and every other field zero
     * or null.
     */
    public MessageSpecies() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out in a fixed order, id before type, and the Parcel constructor must read them in
     * the same order. uniqueId is written as stored, so if getUniqueId was never called it travels
     * as null and is rebuilt on the receiving side the first time it is asked for.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
        dest.writeString(this.logo);
        dest.writeInt(this.noRead);
        dest.writeInt(this.allCount);
        dest.writeLong(this.updateTime);
        dest.writeString(this.extend_param);
        dest.writeString(this.uniqueId);
        dest.writeString(this.messageListUrl);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.showNum);
    }

    /**
     * Restores all thirteen fields in writeToParcel's order, so a copy made this way matches the
     * sender field for field.
     */
    public MessageSpecies(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.subtitle = in.readString();
        this.logo = in.readString();
        this.noRead = in.readInt();
        this.allCount = in.readInt();
        this.updateTime = in.readLong();
        this.extend_param = in.readString();
        this.uniqueId = in.readString();
        this.messageListUrl = in.readString();
        this.toolbarType = in.readInt();
        this.showNum = in.readInt();
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<MessageSpecies> CREATOR = new Parcelable.Creator<MessageSpecies>() {
        @Override
        public MessageSpecies createFromParcel(Parcel source) {
            return new MessageSpecies(source);
        }

        @Override
        public MessageSpecies[] newArray(int size) {
            return new MessageSpecies[size];
        }
    };
}
