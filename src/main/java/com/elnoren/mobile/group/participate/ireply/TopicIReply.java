/*
 * Wraps one reply, with its text, time, ids and images, together with the Circle and the Topic it
 * refers to, and carries it through an Android Parcel. The nested Circle and Topic go through
 * writeParcelable, which records their class so readParcelable can find the matching CREATOR
 * through the given class loader. The reply images go through TopicImage's CREATOR. TopicListReply
 * rebuilds lists of these objects through CREATOR.
 */
package com.elnoren.mobile.group.participate.ireply;

import com.elnoren.mobile.group.Circle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

public class TopicIReply implements Parcelable {
    private Circle circle;
    private boolean isTopicInv;
    private String replyCon;
    private long replyCreate_time;
    private long replyId;
    private List<TopicImage> replyImg_data;
    private long replyUid;
    private Topic topic;

    /**
     * Read order mirrors writeToParcel step for step. A circle or topic that was written as null
     * by writeParcelable reads back as null.
     */
    public TopicIReply(Parcel in) {
        circle = in.readParcelable(Circle.class.getClassLoader());
        // The flag travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isTopicInv = in.readByte()!=0;
        replyCon = in.readString();
        replyCreate_time = in.readLong();
        replyId = in.readLong();
        replyImg_data = in.createTypedArrayList(TopicImage.CREATOR);
        replyUid = in.readLong();
        // The class loader must resolve this package's Topic, not the replyme Topic that has the
        // same simple name but a different parcel layout.
        topic = in.readParcelable(Topic.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Circle getCircle() {
        return circle;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public long getReplyCreate_time() {
        return replyCreate_time;
    }

    public long getReplyId() {
        return replyId;
    }

    public List<TopicImage> getReplyImg_data() {
        return replyImg_data;
    }

    public long getReplyUid() {
        return replyUid;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isTopicInv() {
        return isTopicInv;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public void setReplyCreate_time(long replyCreate_time) {
        this.replyCreate_time = replyCreate_time;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setReplyImg_data(List<TopicImage> replyImg_data) {
        this.replyImg_data = replyImg_data;
    }

    public void setReplyUid(long replyUid) {
        this.replyUid = replyUid;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setTopicInv(boolean topicInv) {
        isTopicInv = topicInv;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(circle,flags);
        // Writes the byte that the constructor compares against zero.
        dest.writeByte((byte) (isTopicInv ? 1 : 0));
        dest.writeString(replyCon);
        dest.writeLong(replyCreate_time);
        dest.writeLong(replyId);
        dest.writeTypedList(replyImg_data);
        dest.writeLong(replyUid);
        // flags is passed on so the nested objects are written with the same write context as this
        // one.
        dest.writeParcelable(topic,flags);
    }

    public static final Parcelable.Creator<TopicIReply> CREATOR = new Parcelable.Creator<TopicIReply>() {
        @Override
        public TopicIReply createFromParcel(Parcel in) {
            return new TopicIReply(in);
        }

        @Override
        public TopicIReply[] newArray(int size) {
            return new TopicIReply[size];
        }
    };
}
