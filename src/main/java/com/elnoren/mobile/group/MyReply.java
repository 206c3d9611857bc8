/*
 * Holds a reply record (its circle, nested reply, reply text, ids, topic, creation time, logo,
 * name, counters, facility string and image list) so it can be passed between Android components
 * as a Parcel. writeToParcel and the Parcel constructor have to handle the fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyReply implements Parcelable {

    private Circle circle;
    private Reply reply;
    private String replyCon;
    private long replyId;
    private String replyName;
    private int replyUid;
    private TopicInfo topic;
    private long create_time;
    private String logo;
    private String name;
    private int replyCurNum;
    private int replyAllCount;
    private String createrFacility;
    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Reply reply) {
        this.reply = reply;
    }

    public Reply getReply() {
        return reply;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public TopicInfo getTopic() {
        return topic;
    }

    public void setTopic(TopicInfo topic) {
        this.topic = topic;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public int getReplyAllCount() {
        return replyAllCount;
    }

    public void setReplyAllCount(int replyAllCount) {
        this.replyAllCount = replyAllCount;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    /**
     * Written with writeList and read back with readArrayList using TopicImage's class loader, so
     * every element must be a type that Parcel.writeList can write.
     */
    private List<TopicImage> img_data;

    public MyReply() {
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fourteen fields in a fixed order that differs from the declaration order:
     * img_data comes right after name and before the two counters. The Parcel constructor must
     * read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.reply, flags);
        dest.writeString(this.replyCon);
        dest.writeLong(this.replyId);
        dest.writeString(this.replyName);
        dest.writeInt(this.replyUid);
        dest.writeParcelable(this.topic, flags);
        dest.writeLong(this.create_time);
        dest.writeString(this.logo);
        dest.writeString(this.name);
        dest.writeList(this.img_data);
        dest.writeInt(this.replyCurNum);
        dest.writeInt(this.replyAllCount);
        dest.writeString(this.createrFacility);
    }

    /**
     * Mirrors writeToParcel field for field; reading one field out of place would shift every read
     * after it. The class loaders let the nested Parcelables be created.
     */
    public MyReply(Parcel in) {
        this.circle = in.readParcelable(Circle.class.getClassLoader());
        this.reply = in.readParcelable(Reply.class.getClassLoader());
        this.replyCon = in.readString();
        this.replyId = in.readLong();
        this.replyName = in.readString();
        this.replyUid = in.readInt();
        this.topic = in.readParcelable(TopicInfo.class.getClassLoader());
        this.create_time = in.readLong();
        this.logo = in.readString();
        this.name = in.readString();
        // readArrayList returns null when a null list was written, so img_data can come back null.
        this.img_data = in.readArrayList(TopicImage.class.getClassLoader());
        this.replyCurNum = in.readInt();
        this.replyAllCount = in.readInt();
        this.createrFacility = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild a MyReply from a Parcel.
     */
    public static final Parcelable.Creator<MyReply> CREATOR = new Parcelable.Creator<MyReply>() {
        @Override
        public MyReply createFromParcel(Parcel source) {
            return new MyReply(source);
        }

        @Override
        public MyReply[] newArray(int size) {
            return new MyReply[size];
        }
    };
}
