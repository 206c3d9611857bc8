/*
 * Holds a topic's attachments, text, creation time, images, share url, title, numeric id and uuid,
 * and carries them through an Android Parcel. A Parcel stores no field names, so the Parcel
 * constructor and writeToParcel must visit the same fields in the same order. CREATOR is the hook
 * the platform uses to rebuild an instance from those bytes, including when TopicIReply reads one
 * back with readParcelable.
 */
package com.elnoren.mobile.group.participate.ireply;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.participate.User;
import com.elnoren.reminder.bean.Attachment;

import java.util.List;

public class Topic implements Parcelable {
    private User user;
    private List<Attachment> attachment;
    private String content;
    private long create_time;
    private List<TopicImage> img_data;
    private String shareUrl;
    private String title;
    private int topicId;
    private String topicUuid;

    /**
     * Reads two typed lists, strings, a long and an int in exactly the order writeToParcel writes
     * them. A list written as null reads back as null. Reordering only one side shifts every later
     * read onto the wrong bytes.
     */
    public Topic(Parcel in) {
        // Uses the CREATOR of the reminder bean's Attachment, so the list must have been written
        // with that same Attachment type for the bytes to line up.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        content = in.readString();
        create_time = in.readLong();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        shareUrl = in.readString();
        title = in.readString();
        topicId = in.readInt();
        topicUuid = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicUuid() {
        return topicUuid;
    }

    public User getUser() {
        return user;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTopicUuid(String topicUuid) {
        this.topicUuid = topicUuid;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of the constructor's reads; a new field needs a write here and a read there at
        // the same position.
        dest.writeTypedList(attachment);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeTypedList(img_data);
        dest.writeString(shareUrl);
        dest.writeString(title);
        dest.writeInt(topicId);
        dest.writeString(topicUuid);
    }

    /**
     * The platform finds this public static field by name when it rebuilds Topic objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
