/*
 * Holds a discussion topic shared as an attachment: its owning AttGroup; the creator's id, name,
 * avatar, organization and pId; the creation time and id; a uuid, title, content and image
 * strings; share and PC URLs; a reply sign; and an extra info string. Instances are filled by
 * setters or by the Parcel constructor and sent between components through writeToParcel and
 * CREATOR. Both parcel methods follow declaration order, with the nested group first, and must
 * stay in step.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

import java.util.List;

/**
 * 话题
 */
public class AttTopic implements Parcelable {
    /**
     * Written first in the parcel, so the reader meets the group's class name before any topic
     * field.
     */
    private AttGroup att_group;
    private String creatorId;     // user id
    private String creatorName;   // 用户昵称
    private String creatorAvatar; // 用户头像
    private String creatorOrganization;  // 用户所在单位
    /**
     * createTime and id are longs and default to 0 when not set. Their parcel slots are written
     * back to back, createTime first, so swapping them on one side would silently swap the two
     * values.
     */
    private long createTime;
    private long id;
    private String uuid;
    private String title;
    private String content;
    /**
     * Stored and returned by reference. A null list survives a parcel round trip as null, not as
     * an empty list.
     */
    private List<String> images;
    private String shareUrl;
    private String creatorPId;
    /**
     * An int passed through unchanged; this class gives its values no meaning.
     */
    private int replySign;
    private String pcUrl;
    /**
     * The last value in the parcel, so a field appended after it must also be read after it in the
     * constructor.
     */
    private String extraInfo;

    public AttTopic() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public AttGroup getAtt_group() {
        return att_group;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public String getCreatorPId() {
        return creatorPId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public int getReplySign() {
        return replySign;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAtt_group(AttGroup att_group) {
        this.att_group = att_group;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public void setCreatorPId(String creatorPId) {
        this.creatorPId = creatorPId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public void setReplySign(int replySign) {
        this.replySign = replySign;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.att_group, flags);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorAvatar);
        dest.writeString(this.creatorOrganization);
        dest.writeLong(this.createTime);
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeStringList(this.images);
        dest.writeString(this.shareUrl);
        dest.writeString(this.creatorPId);
        dest.writeInt(this.replySign);
        dest.writeString(this.pcUrl);
        dest.writeString(this.extraInfo);
    }

    /**
     * Lets Parcel and Bundle code rebuild an AttTopic. newArray only allocates an array of the
     * given size filled with nulls.
     */
    public static final Parcelable.Creator<AttTopic> CREATOR = new Parcelable.Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel source) {
            return new AttTopic(source);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };

    public AttTopic(Parcel in) {
        // The AttGroup class loader resolves the group type that writeParcelable recorded. A null
        // group reads back as null.
        this.att_group = in.readParcelable(AttGroup.class.getClassLoader());
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.creatorAvatar = in.readString();
        this.creatorOrganization = in.readString();
        this.createTime = in.readLong();
        this.id = in.readLong();
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.images = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.creatorPId = in.readString();
        this.replySign = in.readInt();
        this.pcUrl = in.readString();
        this.extraInfo = in.readString();
    }

}
