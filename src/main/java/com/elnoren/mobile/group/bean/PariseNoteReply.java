/*
 * Carries one comment or reply on a note: its text, creator, parent id, floor, images,
 * attachments, nested replies and the reply target. It is Parcelable. writeToParcel and the Parcel
 * constructor share one fixed field sequence that begins with content and differs from the order
 * the fields are declared in. The no-arg constructor leaves fields at their defaults for callers
 * to fill through setters. Two getter and setter pairs both work on the same creator id field.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

/**
 * 笔记的评论或回复
 */
public class PariseNoteReply implements Parcelable{

    private long createTime;
    private int createrId;
    private List<Attachment> attachment;
    /**
     * The empty-string default holds only for instances made with the no-arg constructor. The
     * Parcel constructor overwrites it with whatever was written, which is null if
     * setContent(null) was called first.
     */
    private String content="";
    private String name;
    private String photo;
    private long id;
    private int parent_id;
    private String floor;
    private List<TopicImage> imgData;
    private List<TopicReply> second_data;
    private TopicReply replyTo;
    private int replyToUid;
    private String replyToName;
    private String creatorPuid;

    /**
     * Leaves every field at its default: content is empty, numbers are 0, and the lists, replyTo
     * and strings are null until set.
     */
    public PariseNoteReply(){

    }

    /**
     * Parcel finds this field by the name CREATOR when it rebuilds PariseNoteReply objects, for
     * example inside a typed list, so the name and the static modifier must stay.
     */
    public static final Creator<PariseNoteReply> CREATOR = new Creator<PariseNoteReply>() {
        @Override
        public PariseNoteReply createFromParcel(Parcel in) {
            return new PariseNoteReply(in);
        }

        @Override
        public PariseNoteReply[] newArray(int size) {
            return new PariseNoteReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (content, createTime, createrId, name, floor, id, ...) is not the
        // declaration order. It must instead match the Parcel constructor read for read, or every
        // value after the first mismatch lands in the wrong field.
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(createrId);
        dest.writeString(name);
        dest.writeString(floor);
        dest.writeLong(id);
        dest.writeInt(parent_id);
        dest.writeString(photo);
        // Nested replies and the reply target use TopicReply's own parcelling, so a change to
        // TopicReply's format also changes what this reply writes.
        dest.writeTypedList(second_data);
        dest.writeParcelable(replyTo, flags);
        dest.writeInt(replyToUid);
        dest.writeString(replyToName);
        dest.writeTypedList(imgData);
        dest.writeTypedList(attachment);
        dest.writeString(creatorPuid);
    }

    /**
     * Reads back in writeToParcel's order. createTime and id use readLong because they were
     * written as longs; reading either as an int would misalign every field after it.
     */
    public PariseNoteReply(Parcel in) {
        content = in.readString();
        createTime = in.readLong();
        createrId = in.readInt();
        name = in.readString();
        floor = in.readString();
        id = in.readLong();
        parent_id = in.readInt();
        photo = in.readString();
        second_data = in.createTypedArrayList(TopicReply.CREATOR);
        replyTo = in.readParcelable(TopicReply.class.getClassLoader());
        replyToUid = in.readInt();
        replyToName = in.readString();
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
        // Null attachment, imgData and second_data lists come back as null, not as empty lists, so
        // code reading them after unparcelling must still check for null.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        creatorPuid = in.readString();
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public List<TopicReply> getSecond_data() {
        return second_data;
    }

    public void setSecond_data(List<TopicReply> second_data) {
        this.second_data = second_data;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    /**
     * These are aliases of setCreaterId and getCreaterId. Both pairs read and write the single
     * createrId field, so a value set through either name is seen through both.
     */
    public void setCreatorId(int creatorId){
        this.createrId = creatorId;
    }

    public int getCreatorId(){
        return createrId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }
}
