/*
 * Holds a smaller set of topic fields than Topic and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the twelve fields in the same order, so a change
 * to one must be mirrored in the other. Unlike Topic, it sends its image list with the generic
 * writeList and readList calls rather than typed-list calls.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Topic4AtMe implements Parcelable {

    /**
     * Leaves content_imgs null; only the Parcel constructor guarantees a non-null list.
     */
    public Topic4AtMe() {

    }

    private int choice;
    private String content;
    private List<TopicImage> content_imgs;
    private long create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    /**
     * id is an int here and written with writeInt, whereas Topic stores a long id.
     */
    private int id;
    private String photo;
    private int praise_count;
    private String title;
    private int top;

    public int getChoice() {
        return choice;
    }

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.choice);
        dest.writeString(this.content);
        // writeList writes -1 for a null list, otherwise a count and each element tagged with its
        // type, so the reader needs a class loader that can resolve TopicImage.
        dest.writeList(this.content_imgs);
        dest.writeLong(this.create_time);
        dest.writeString(this.createrFacility);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeInt(this.id);
        dest.writeString(this.photo);
        dest.writeInt(this.praise_count);
        dest.writeString(this.title);
        dest.writeInt(this.top);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: choice first, top last.
     */
    public Topic4AtMe(Parcel in) {
        this.choice = in.readInt();
        this.content = in.readString();
        // A fresh list is created before readList fills it, so even when a null list was written,
        // content_imgs comes back as an empty list instead of null.
        this.content_imgs = new ArrayList<TopicImage>();
        in.readList(this.content_imgs, TopicImage.class.getClassLoader());
        this.create_time = in.readLong();
        this.createrFacility = in.readString();
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.id = in.readInt();
        this.photo = in.readString();
        this.praise_count = in.readInt();
        this.title = in.readString();
        this.top = in.readInt();
    }

    /**
     * Android locates this static field by name to rebuild Topic4AtMe instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Topic4AtMe> CREATOR = new Parcelable.Creator<Topic4AtMe>() {
        @Override
        public Topic4AtMe createFromParcel(Parcel source) {
            return new Topic4AtMe(source);
        }

        @Override
        public Topic4AtMe[] newArray(int size) {
            return new Topic4AtMe[size];
        }
    };
}
