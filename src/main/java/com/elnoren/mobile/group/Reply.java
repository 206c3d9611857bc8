/*
 * Represents one reply with its id, text, creation time, creator id, logo, name and attached
 * images, as a Parcelable. writeToParcel writes six scalar fields and then the image list. The
 * Parcel constructor used by CREATOR reads them in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Reply implements Parcelable {

    private int rId;
    private String rContent;
    private long create_time;
    private int creater_id;
    private String logo;
    private String name;
    /**
     * Parcelled with writeList, which records each element's class, so reading it back needs
     * TopicImage's class loader to rebuild the elements.
     */
    private List<TopicImage> img_data;

    public Reply() {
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

    public String getrContent() {
        return rContent;
    }

    public int getrId() {
        return rId;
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

    public void setrContent(String rContent) {
        this.rContent = rContent;
    }

    public void setrId(int rId) {
        this.rId = rId;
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
        // Order is rId, rContent, create_time, creater_id, logo, name, then the image list last.
        dest.writeInt(this.rId);
        dest.writeString(this.rContent);
        dest.writeLong(this.create_time);
        dest.writeInt(this.creater_id);
        dest.writeString(this.logo);
        dest.writeString(this.name);
        dest.writeList(this.img_data);
    }

    public Reply(Parcel in) {
        this.rId = in.readInt();
        this.rContent = in.readString();
        this.create_time = in.readLong();
        this.creater_id = in.readInt();
        this.logo = in.readString();
        this.name = in.readString();
        // readList only appends into the list it is handed, so an empty ArrayList is created
        // first. After unparcelling, img_data is a fresh list holding the read elements.
        this.img_data = new ArrayList<TopicImage>();
        in.readList(this.img_data, TopicImage.class.getClassLoader());
    }

    /**
     * Framework hook that rebuilds a Reply through the Parcel constructor. newArray returns an
     * array of nulls.
     */
    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel parcel) {
            return new Reply(parcel);
        }

        @Override
        public Reply[] newArray(int i) {
            return new Reply[i];
        }
    };
}
