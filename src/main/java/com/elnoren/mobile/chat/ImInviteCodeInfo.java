/*
 * Carries one group chat invitation code, with its links, code and expiry, between Android
 * components as a Parcelable. It holds plain fields with getters and setters, and writeToParcel
 * and the Parcel constructor move all eight fields in the same fixed order.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class ImInviteCodeInfo implements Parcelable {


    /**
     * 邀请码ID
     */
    private String sysid;
    /**
     *群聊Id
     */
    private String chatgroupId;
    /**
     * 短链接
     */
    private String shortLink;
    /**
     * 邀请码
     */
    private String inviteCode;
    /**
     * 二维码链接
     */
    private String code2Url;
    /**
     * 过期时间文本
     */
    private String expireTimeText;
    /**
     * 过期时间(时间戳)
     */
    private long expireTime;
    /**
     * 是否过期
     */
    private int expire;

    /**
     * Leaves every string null and expireTime and expire at 0 until they are set.
     */
    public ImInviteCodeInfo() {
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }


    public String getChatgroupId() {
        return chatgroupId;
    }

    public void setChatgroupId(String chatgroupId) {
        this.chatgroupId = chatgroupId;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getCode2Url() {
        return code2Url;
    }

    public void setCode2Url(String code2Url) {
        this.code2Url = code2Url;
    }

    public String getExpireTimeText() {
        return expireTimeText;
    }

    public void setExpireTimeText(String expireTimeText) {
        this.expireTimeText = expireTimeText;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Six strings, then expireTime as a long and expire as an int. This order must match the
     * Parcel constructor, because a Parcel holds values by position, not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sysid);
        dest.writeString(this.chatgroupId);
        dest.writeString(this.shortLink);
        dest.writeString(this.inviteCode);
        dest.writeString(this.code2Url);
        dest.writeString(this.expireTimeText);
        dest.writeLong(this.expireTime);
        dest.writeInt(this.expire);
    }

    /**
     * Reads back what writeToParcel wrote, in the same order; a string written as null comes back
     * as null.
     */
    public ImInviteCodeInfo(Parcel in) {
        this.sysid = in.readString();
        this.chatgroupId = in.readString();
        this.shortLink = in.readString();
        this.inviteCode = in.readString();
        this.code2Url = in.readString();
        this.expireTimeText = in.readString();
        this.expireTime = in.readLong();
        this.expire = in.readInt();
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel, for example when one
     * is passed in an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<ImInviteCodeInfo> CREATOR = new Parcelable.Creator<ImInviteCodeInfo>() {
        @Override
        public ImInviteCodeInfo createFromParcel(Parcel source) {
            return new ImInviteCodeInfo(source);
        }

        @Override
        public ImInviteCodeInfo[] newArray(int size) {
            return new ImInviteCodeInfo[size];
        }
    };
}
