/*
 * Carries one reply through a Parcel: its content, time, id and images, plus the creator's id,
 * name, facility and photo. writeToParcel writes eight values in a fixed order with the image list
 * seventh. The Parcel constructor reached via CREATOR reads them back in that order, so a new
 * field must be placed identically in both.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复@我的Bean对象
 */
public class Reply4AtMe implements Parcelable {

    /** 回复内容 */
    private String content;
    /** 回复时间 */
    private long create_time;
    /** 回复人单位 */
    private String createrFacility;
    /** 回复人id */
    private int creater_id;
    /** 回复人姓名 */
    private String creater_name;
    /** 回复id */
    private int id;
    /** 回复包含图片 */
    private List<TopicImage> img_data;
    /** 回复人头像 */
    private String photo;

    /**
     * Leaves the strings and the list null and the numbers 0 until setters run.
     */
    public Reply4AtMe() {}

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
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

    public String getPhoto() {
        return photo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is content, create_time, createrFacility, creater_id, creater_name, id, img_data,
        // photo.
        dest.writeString(this.content);
        dest.writeLong(this.create_time);
        dest.writeString(this.createrFacility);
        dest.writeInt(this.creater_id);
        dest.writeString(this.creater_name);
        dest.writeInt(this.id);
        // The image list sits between id and photo, so photo can only be read after readList has
        // consumed every list element. writeList records each element's class for that read.
        dest.writeList(this.img_data);
        dest.writeString(this.photo);
    }

    public Reply4AtMe(Parcel in) {
        this.content = in.readString();
        this.create_time = in.readLong();
        this.createrFacility = in.readString();
        this.creater_id = in.readInt();
        this.creater_name = in.readString();
        this.id = in.readInt();
        // readList fills the list it is handed, so a new ArrayList is created first. After
        // unparcelling, img_data is a non-null list.
        this.img_data = new ArrayList<TopicImage>();
        in.readList(this.img_data, TopicImage.class.getClassLoader());
        this.photo = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor. newArray returns an array of nulls.
     */
    public static final Creator<Reply4AtMe> CREATOR = new Creator<Reply4AtMe>() {
        @Override
        public Reply4AtMe createFromParcel(Parcel in) {
            return new Reply4AtMe(in);
        }

        @Override
        public Reply4AtMe[] newArray(int size) {
            return new Reply4AtMe[size];
        }
    };
}
