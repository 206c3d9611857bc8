/*
 * Holds a topic's text, creation time, creator ids, images, attachments, logo, name, and its own
 * id, title and uuid, and carries all twelve fields through an Android Parcel. The Parcel
 * constructor and writeToParcel walk these fields in the same fixed order, and CREATOR lets the
 * platform rebuild an instance from the bytes. It shares its simple name with the ireply Topic but
 * has a different field set and parcel layout, so neither can be read as the other.
 */
package com.elnoren.mobile.group.participate.replyme;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;

import java.util.List;

public class Topic implements Parcelable {
    private List<Attachment> attachment;
    private String content;
    private long create_time;
    private int creater_id;
    private long creater_puid;
    private List<TopicImage> img_data;
    private String logo;
    private String name;
    private String shareUrl;
    private long tId;
    private String tTitle;
    private String tUuid;

    /**
     * Field widths matter as much as order here. creater_id is read as a four-byte int and
     * creater_puid as an eight-byte long, so a writer that swapped their widths would misalign
     * every field after them.
     */
    public Topic(Parcel in) {
        // This uses com.elnoren.mobile.attachment.Attachment's CREATOR, matching the import
        // rather than the reminder bean.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        content = in.readString();
        create_time = in.readLong();
        creater_id = in.readInt();
        creater_puid = in.readLong();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        name = in.readString();
        shareUrl = in.readString();
        // tId is a long here, while the ireply Topic uses an int topicId, so a value copied from
        // here into that type must fit in an int.
        tId = in.readLong();
        tTitle = in.readString();
        tUuid  = in.readString();
    }

    @Override
    public int describeContents() {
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

    public int getCreater_id() {
        return creater_id;
    }

    public long getCreater_puid() {
        return creater_puid;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long gettId() {
        return tId;
    }

    public String gettTitle() {
        return tTitle;
    }

    public String gettUuid() {
        return tUuid;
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

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreater_puid(long creater_puid) {
        this.creater_puid = creater_puid;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void settId(long tId) {
        this.tId = tId;
    }

    public void settTitle(String tTitle) {
        this.tTitle = tTitle;
    }

    public void settUuid(String tUuid) {
        this.tUuid = tUuid;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirror of the constructor; to add a field, insert its write here and its read there at
        // the same position.
        dest.writeTypedList(attachment);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeInt(creater_id);
        dest.writeLong(creater_puid);
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(shareUrl);
        dest.writeLong(tId);
        dest.writeString(tTitle);
        dest.writeString(tUuid);
    }
    /**
     * The platform finds this field by name; TopicReplyMe's topic field is of this type.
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
