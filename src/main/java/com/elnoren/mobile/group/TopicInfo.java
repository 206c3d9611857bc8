/*
 * Parcelable model of a topic, holding its id, title, content, creation time, creator id, logo,
 * name and a list of TopicImage. writeToParcel and the Parcel constructor go through the fields in
 * the same order, and the image list comes last. The accessors only get and set fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TopicInfo implements Parcelable {

    private int tId;
    private String tTitle;
    private String content;
    private long create_time;
    private int creater_id;
    private String logo;
    private String name;
    private List<TopicImage> img_data;

    public TopicInfo() {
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

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int gettId() {
        return tId;
    }

    public String gettTitle() {
        return tTitle;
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

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public void settTitle(String tTitle) {
        this.tTitle = tTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tId);
        dest.writeString(this.tTitle);
        dest.writeString(this.content);
        dest.writeLong(this.create_time);
        dest.writeInt(this.creater_id);
        dest.writeString(this.logo);
        dest.writeString(this.name);
        // writeList writes the size and then each TopicImage as a value tagged with its type. A
        // null list is written as a size of -1.
        dest.writeList(this.img_data);
    }

    /**
     * Reads in the write order: id, title, content, time, creator, logo, name, images. A null
     * img_data comes back as an empty list, because the -1 size adds no elements to the list
     * created below.
     */
    public TopicInfo(Parcel in) {
        this.tId = in.readInt();
        this.tTitle = in.readString();
        this.content = in.readString();
        this.create_time = in.readLong();
        this.creater_id = in.readInt();
        this.logo = in.readString();
        this.name = in.readString();
        // readList fills an existing list, so it must not be null
        this.img_data = new ArrayList<TopicImage>();
        // The TopicImage class loader lets each tagged element be rebuilt as a TopicImage.
        in.readList(this.img_data, TopicImage.class.getClassLoader());
    }

    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel source) {
            return new TopicInfo(source);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };
}
