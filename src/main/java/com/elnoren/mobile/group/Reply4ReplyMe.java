/*
 * Combines twelve fields into one Parcelable: two content strings (rContent and content), three
 * int ids, a creation time, names, a logo, a photo, an image list and an attachment list. The
 * Parcel constructor is the only constructor. It reads values in the order writeToParcel writes
 * them, so instances come from unparcelling through CREATOR and can then be adjusted with setters.
 * Both lists use typed-list calls, which store element data without class names.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/** 回复回复我的 */
public class Reply4ReplyMe implements Parcelable {

    private long create_time;
    private int creater_id;
    private List<TopicImage> img_data;
    private String logo;
    private String name;
    private String rContent;
    private int rId;
    private String content;
    private String creater_name;
    private int id;
    private String photo;
    private List<Attachment> rAttachment;

    /**
     * Reads the fields in writeToParcel's order. Both lists are rebuilt with createTypedArrayList,
     * which returns null when writeTypedList was given null, so img_data and rAttachment can be
     * null after unparcelling.
     */
    public Reply4ReplyMe(Parcel in) {
        create_time = in.readLong();
        creater_id = in.readInt();
        // Uses TopicImage.CREATOR directly, so every element comes back as a TopicImage and must
        // have been written in TopicImage's layout.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        name = in.readString();
        rContent = in.readString();
        rId = in.readInt();
        content = in.readString();
        creater_name = in.readString();
        id = in.readInt();
        photo = in.readString();
        // Attachment.CREATOR must consume exactly what each Attachment's writeToParcel emitted,
        // because the typed list stores only a count and the elements' own data.
        rAttachment = in.createTypedArrayList(Attachment.CREATOR);
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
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

    public String getCreater_name() {
        return creater_name;
    }

    public int getId() {
        return id;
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

    public String getPhoto() {
        return photo;
    }

    public List<Attachment> getrAttachment() {
        return rAttachment;
    }

    public String getrContent() {
        return rContent;
    }

    public int getrId() {
        return rId;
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

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setrAttachment(List<Attachment> rAttachment) {
        this.rAttachment = rAttachment;
    }

    public void setrContent(String rContent) {
        this.rContent = rContent;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is time, creator id, images, logo, name, rContent, rId, content, creater_name, id,
        // photo, then attachments. The image list sits among the scalars, so any mismatch in
        // reading it shifts every later field.
        dest.writeLong(create_time);
        dest.writeInt(creater_id);
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeString(name);
        dest.writeString(rContent);
        dest.writeInt(rId);
        dest.writeString(content);
        dest.writeString(creater_name);
        dest.writeInt(id);
        dest.writeString(photo);
        dest.writeTypedList(rAttachment);
    }

    /**
     * The only way shown to create instances without a Parcel in hand. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<Reply4ReplyMe> CREATOR = new Creator<Reply4ReplyMe>() {
        @Override
        public Reply4ReplyMe createFromParcel(Parcel in) {
            return new Reply4ReplyMe(in);
        }

        @Override
        public Reply4ReplyMe[] newArray(int size) {
            return new Reply4ReplyMe[size];
        }
    };
}
