/*
 * Reply record that can carry its second-level replies, the reply it answers, attachments and
 * mentioned users, and can be passed through a Parcel. The reply list uses parent_id to tell
 * top-level replies from sub-reply rows, and SubReplyProvider finds a parent by id and reads its
 * secondComment. writeToParcel, the Parcel constructor and readFromParcel handle the same 27
 * fields in the same order with the same types, because a parcel holds values without names.
 * Adding, removing or reordering a field means changing all three together.
 */
package com.elnoren.mobile.group.zhi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.AtToInfo;

import java.util.ArrayList;
import java.util.List;

public class ReplyInfoBean implements Parcelable {

    private String bbsid;
    private String content;
    private String contentImgs;
    private String creatorName;
    private String creatorPhoto;
    private int creatorPuid;
    private int dataCreatorPuid;
    private String dataUuid;
    private int floor;
    private int hasSensitive;
    /**
     * Matched against a sub-reply row's parent_id by SubReplyProvider.findParentReply.
     */
    private int id;
    private long insertTime;
    private int isPraise;//点赞状态
    private int isTop;
    private int praiseCount;//点赞人数
    /**
     * SubReplyProvider overwrites each entry's parent_id with this reply's id and shows up to four
     * entries.
     */
    private List<ReplyInfoBean> secondComment;
    private long updateTime;
    private String uuid;
    private String rootUuid;
    /**
     * Also rewritten by SubReplyProvider for every entry of a parent's secondComment.
     */
    private int parent_id;//父回复ID，0为一级回复
    /**
     * Parcelled as a typed list, so each element is rebuilt with Attachment.CREATOR.
     */
    private List<Attachment> attachment;
    /**
     * Parcelled with writeList and readList rather than as a typed list; the read side creates the
     * list itself.
     */
    private List<AtToInfo> atTo;
    private String replyToName;
    /**
     * A single nested reply. It is parcelled with writeParcelable, which records its class and
     * allows null.
     */
    private ReplyInfoBean replyTo;
    private String commentCreatorName;//用户名称
    private int commentCreatorPuid;//用户ID
    private String lastLevelUuid;//评论的uuid

    /**
     * All fields keep Java defaults: strings and lists start null and ints 0, so parent_id 0 makes
     * a new instance a top-level reply.
     */
    public ReplyInfoBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCommentCreatorName() {
        return commentCreatorName;
    }

    public int getCommentCreatorPuid() {
        return commentCreatorPuid;
    }

    public String getContent() {
        return content;
    }

    public String getContentImgs() {
        return contentImgs;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorPhoto() {
        return creatorPhoto;
    }

    public int getCreatorPuid() {
        return creatorPuid;
    }

    public int getDataCreatorPuid() {
        return dataCreatorPuid;
    }

    public String getDataUuid() {
        return dataUuid;
    }

    public int getFloor() {
        return floor;
    }

    public int getHasSensitive() {
        return hasSensitive;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getLastLevelUuid() {
        return lastLevelUuid;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public ReplyInfoBean getReplyTo() {
        return replyTo;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public String getRootUuid() {
        return rootUuid;
    }

    public List<ReplyInfoBean> getSecondComment() {
        return secondComment;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Fills an existing object in the same order as the Parcel constructor. CREATOR does not call
     * it.
     */
    public void readFromParcel(Parcel source) {
        bbsid = source.readString();
        content = source.readString();
        contentImgs = source.readString();
        creatorName = source.readString();
        creatorPhoto = source.readString();
        creatorPuid = source.readInt();
        dataCreatorPuid = source.readInt();
        dataUuid = source.readString();
        floor = source.readInt();
        hasSensitive = source.readInt();
        id = source.readInt();
        insertTime = source.readLong();
        isPraise = source.readInt();
        isTop = source.readInt();
        praiseCount = source.readInt();
        // Each nested sub-reply is rebuilt through CREATOR, so sub-replies of sub-replies are
        // restored as well. A null list written by writeTypedList reads back as null.
        secondComment = source.createTypedArrayList(ReplyInfoBean.CREATOR);
        updateTime = source.readLong();
        uuid = source.readString();
        rootUuid = source.readString();
        parent_id = source.readInt();
        attachment = source.createTypedArrayList(Attachment.CREATOR);
        // atTo is never null after reading, because a fresh list is created before readList fills
        // it.
        atTo = new ArrayList<>();
        // The class loader lets readList resolve the element classes that writeList recorded.
        source.readList(atTo, AtToInfo.class.getClassLoader());
        replyToName = source.readString();
        // Reads the class name that writeParcelable wrote and finds its CREATOR through this
        // loader; a null replyTo comes back as null.
        replyTo = source.readParcelable(ReplyInfoBean.class.getClassLoader());
        commentCreatorName = source.readString();
        commentCreatorPuid = source.readInt();
        lastLevelUuid = source.readString();
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCommentCreatorName(String commentCreatorName) {
        this.commentCreatorName = commentCreatorName;
    }

    public void setCommentCreatorPuid(int commentCreatorPuid) {
        this.commentCreatorPuid = commentCreatorPuid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentImgs(String contentImgs) {
        this.contentImgs = contentImgs;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorPhoto(String creatorPhoto) {
        this.creatorPhoto = creatorPhoto;
    }

    public void setCreatorPuid(int creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setDataCreatorPuid(int dataCreatorPuid) {
        this.dataCreatorPuid = dataCreatorPuid;
    }

    public void setDataUuid(String dataUuid) {
        this.dataUuid = dataUuid;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setHasSensitive(int hasSensitive) {
        this.hasSensitive = hasSensitive;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLastLevelUuid(String lastLevelUuid) {
        this.lastLevelUuid = lastLevelUuid;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReplyTo(ReplyInfoBean replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setRootUuid(String rootUuid) {
        this.rootUuid = rootUuid;
    }

    public void setSecondComment(List<ReplyInfoBean> secondComment) {
        this.secondComment = secondComment;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below defines the parcel layout that the Parcel constructor and
        // readFromParcel read back.
        dest.writeString(bbsid);
        dest.writeString(content);
        dest.writeString(contentImgs);
        dest.writeString(creatorName);
        dest.writeString(creatorPhoto);
        dest.writeInt(creatorPuid);
        dest.writeInt(dataCreatorPuid);
        dest.writeString(dataUuid);
        dest.writeInt(floor);
        dest.writeInt(hasSensitive);
        dest.writeInt(id);
        dest.writeLong(insertTime);
        dest.writeInt(isPraise);
        dest.writeInt(isTop);
        dest.writeInt(praiseCount);
        // Written without a class name per element, so each element is read back with
        // ReplyInfoBean.CREATOR.
        dest.writeTypedList(secondComment);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeString(rootUuid);
        dest.writeInt(parent_id);
        dest.writeTypedList(attachment);
        // writeList records a type tag for each element, unlike the typed lists above.
        dest.writeList(atTo);
        dest.writeString(replyToName);
        // flags are passed on to the nested reply's own writeToParcel.
        dest.writeParcelable(replyTo, flags);
        dest.writeString(commentCreatorName);
        dest.writeInt(commentCreatorPuid);
        dest.writeString(lastLevelUuid);
    }

    /**
     * Used by CREATOR; it mirrors readFromParcel step by step.
     */
    public ReplyInfoBean(Parcel in) {
        bbsid = in.readString();
        content = in.readString();
        contentImgs = in.readString();
        creatorName = in.readString();
        creatorPhoto = in.readString();
        creatorPuid = in.readInt();
        dataCreatorPuid = in.readInt();
        dataUuid = in.readString();
        floor = in.readInt();
        hasSensitive = in.readInt();
        id = in.readInt();
        insertTime = in.readLong();
        isPraise = in.readInt();
        isTop = in.readInt();
        praiseCount = in.readInt();
        secondComment = in.createTypedArrayList(ReplyInfoBean.CREATOR);
        updateTime = in.readLong();
        uuid = in.readString();
        rootUuid = in.readString();
        parent_id = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        atTo = new ArrayList<>();
        in.readList(atTo, AtToInfo.class.getClassLoader());
        replyToName = in.readString();
        replyTo = in.readParcelable(ReplyInfoBean.class.getClassLoader());
        commentCreatorName = in.readString();
        commentCreatorPuid = in.readInt();
        lastLevelUuid = in.readString();
    }

    /**
     * Parcelable requires this public static field. createTypedArrayList also uses it to rebuild
     * secondComment.
     */
    public static final Creator<ReplyInfoBean> CREATOR = new Creator<ReplyInfoBean>() {
        @Override
        public ReplyInfoBean createFromParcel(Parcel source) {
            return new ReplyInfoBean(source);
        }

        @Override
        public ReplyInfoBean[] newArray(int size) {
            return new ReplyInfoBean[size];
        }
    };

}
