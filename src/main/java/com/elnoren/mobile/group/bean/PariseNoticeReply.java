/*
 * Holds a reply's id, name, text, pictures and attachments, and passes them through an Android
 * Parcel. The scalar fields come first, then the two lists, written with writeList and read back
 * into fresh ArrayLists.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A praised reply to a notice: id, writer name, text, pictures and attachments.
 */
public class PariseNoticeReply implements Parcelable {
    private int id;
    private String name;
    private String content;
    private List<TopicImage> imgData;
    private List<Attachment> list_attachment;

    public PariseNoticeReply() {
    }

    protected PariseNoticeReply(Parcel in) {
        id = in.readInt();
        name = in.readString();
        content = in.readString();
        // The list is created before readList fills it, so after unparceling imgData is never
        // null. A list that was null when written comes back empty.
        imgData = new ArrayList<>();
        // The TopicImage class loader is passed so that parceled elements of that type can be
        // rebuilt.
        in.readList(imgData, TopicImage.class.getClassLoader());
        list_attachment = new ArrayList<>();
        // Read last, in the same position writeToParcel writes it. Adding a field means inserting
        // it at the same place in both methods.
        in.readList(list_attachment, Attachment.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        // Stores the caller's list object, not a copy, so later changes to that list are seen
        // here.
        this.imgData = imgData;
    }

    public List<Attachment> getList_attachment() {
        return list_attachment;
    }

    public void setList_attachment(List<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(content);
        // writeList sends each element through writeValue, so every picture and attachment must be
        // of a type that Parcel can write, or writing throws.
        dest.writeList(imgData);
        dest.writeList(list_attachment);
    }

    /**
     * Parcelable creator that Android calls to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PariseNoticeReply> CREATOR = new Creator<PariseNoticeReply>() {
        @Override
        public PariseNoticeReply createFromParcel(Parcel in) {
            return new PariseNoticeReply(in);
        }

        @Override
        public PariseNoticeReply[] newArray(int size) {
            return new PariseNoticeReply[size];
        }
    };
}
