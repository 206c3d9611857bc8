/*
 * Holds a reply entry with its attachments, creation time, images, logo, text, ids, name and uuid,
 * and carries those nine fields through an Android Parcel in a fixed order shared by the
 * constructor and writeToParcel. The Circle, ReplyDetail and Topic references are reached through
 * their own setters and getters. TopicListReplyMe rebuilds each entry of its list through CREATOR.
 */
package com.elnoren.mobile.group.participate.replyme;

import com.elnoren.mobile.group.Circle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.List;

public class TopicReplyMe implements Parcelable {
    private List<Attachment> attachment;
    private Circle circle;
    private long create_time;
    private List<TopicImage> img_data;
    private String logo;
    private ReplyDetail reply ;
    private String replyCon;
    private long replyId;
    private String replyName;
    private int replyUid;
    private Topic topic;
    private String uuid;

    /**
     * Reads the nine fields in writeToParcel's order. The attachment list uses the
     * mobile.attachment Attachment CREATOR, the same type the replyme Topic uses.
     */
    public TopicReplyMe(Parcel in) {
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        create_time = in.readLong();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        replyCon = in.readString();
        replyId = in.readLong();
        replyName = in.readString();
        // replyUid is an int, written with writeInt, so changing its type means changing both the
        // read and the write together.
        replyUid = in.readInt();
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public Circle getCircle() {
        return circle;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getLogo() {
        return logo;
    }

    public ReplyDetail getReply() {
        return reply;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public long getReplyId() {
        return replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public Topic getTopic() {
        return topic;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setReply(ReplyDetail reply) {
        this.reply = reply;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor's read order; each new field needs a matching write and read at
        // the same position.
        dest.writeTypedList(attachment);
        dest.writeLong(create_time);
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeString(replyCon);
        dest.writeLong(replyId);
        dest.writeString(replyName);
        dest.writeInt(replyUid);
        dest.writeString(uuid);
    }

    /**
     * TopicListReplyMe passes this to createTypedArrayList to rebuild each entry of its list.
     */
    public static final Parcelable.Creator<TopicReplyMe> CREATOR = new Parcelable.Creator<TopicReplyMe>() {
        @Override
        public TopicReplyMe createFromParcel(Parcel in) {
            return new TopicReplyMe(in);
        }

        @Override
        public TopicReplyMe[] newArray(int size) {
            return new TopicReplyMe[size];
        }
    };
}
