/*
 * Holds a shared group's profile and passes it between Android components as a Parcelable: ids,
 * name, avatar list, share link, creator details, creation time, invite code, group type and
 * introduction. Callers populate it with the setters after the no-argument constructor.
 * writeToParcel emits twelve values in a fixed order, and the Parcel constructor consumes them in
 * the same order. The only non-scalar field is the list of avatar strings, which travels with the
 * dedicated string-list calls on both sides.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttGroupInfo implements Parcelable {

    private String groupId;             // 被分享群id
    private String bbsId;               // 被分享群所属圈子bbsid
    private String groupName;           // 被分享群群名
    /**
     * This is a list of strings rather than a single value. It is written with writeStringList and
     * rebuilt by createStringArrayList, so the receiver gets a new ArrayList, and a null list
     * comes back as null.
     */
    private List<String> groupLogo;     // 被分享群群头像
    private String shareUrl;            // 被分享群分享链接
    private String creatorId;           // 创建人id
    private String creatorLogo;         // 创建人头像
    private String creatorName;         // 创建人名称
    /**
     * Kept as a raw long. No unit or time zone is applied in this class.
     */
    private long createTime;            // 创建时间
    private String inviteCode;          // 邀请码
    /**
     * Starts at 1 only for objects made with the no-argument constructor. The Parcel constructor
     * overwrites it with whatever was written, so a parcelled 0 stays 0.
     */
    private int ctype = 1;              // 群类型
    private String introduce;           // 介绍

    public AttGroupInfo() {
    }


    public int describeContents() {
        return 0;
    }

    public String getBbsId() {
        return this.bbsId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getCreatorLogo() {
        return this.creatorLogo;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public int getCtype() {
        return this.ctype;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public List<String> getGroupLogo() {
        return this.groupLogo;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getIntroduce() {
        return this.introduce;
    }

    public String getInviteCode() {
        return this.inviteCode;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorLogo(String creatorLogo) {
        this.creatorLogo = creatorLogo;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupLogo(List<String> groupLogo) {
        this.groupLogo = groupLogo;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Twelve values go out in this order: six strings before the avatar list, two after it, then a
     * long, a string, an int and a final string. The Parcel constructor depends on exactly this
     * sequence, so a field added here must be read at the matching position there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.bbsId);
        dest.writeString(this.groupName);
        dest.writeStringList(this.groupLogo);
        dest.writeString(this.shareUrl);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorLogo);
        dest.writeString(this.creatorName);
        dest.writeLong(this.createTime);
        dest.writeString(this.inviteCode);
        dest.writeInt(this.ctype);
        dest.writeString(this.introduce);
    }

    /**
     * Framework entry point for rebuilding groups from a Parcel. newArray only sizes an array of
     * nulls.
     */
    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        public AttGroupInfo createFromParcel(Parcel source) {
            return new AttGroupInfo(source);
        }

        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };

    /**
     * Mirrors writeToParcel. The avatar list is read with createStringArrayList to match
     * writeStringList, and ctype is read after the invite code, replacing its default of 1.
     */
    public AttGroupInfo(Parcel in) {
        this.groupId = in.readString();
        this.bbsId = in.readString();
        this.groupName = in.readString();
        this.groupLogo = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.creatorId = in.readString();
        this.creatorLogo = in.readString();
        this.creatorName = in.readString();
        this.createTime = in.readLong();
        this.inviteCode = in.readString();
        this.ctype = in.readInt();
        this.introduce = in.readString();
    }
}
