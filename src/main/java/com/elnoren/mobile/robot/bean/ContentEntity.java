/*
 * Holds one content item: a type, a URL, an image URL, a title, a link hint and a list of
 * RowEntity rows. It can be passed through a Parcel and has no setters, so only the Parcel
 * constructor fills the fields within this class.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContentEntity implements Parcelable {

    private String contentType;
    private String contentUrl;
    private String contentImgUrl;
    private String contentTitle;
    private String linkHint;
    /**
     * The nested rows are written element by element as Parcelables, so each RowEntity and its own
     * nested links go into the same parcel.
     */
    private List<RowEntity> contentSubList;

    public String getContentImgUrl() {
        return contentImgUrl;
    }

    public List<RowEntity> getContentSubList() {
        return contentSubList;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getLinkHint() {
        return linkHint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings are written and then the list; the Parcel constructor reads them back in
        // the same order, and any change to one side must be made on the other.
        dest.writeString(this.contentType);
        dest.writeString(this.contentUrl);
        dest.writeString(this.contentImgUrl);
        dest.writeString(this.contentTitle);
        dest.writeString(this.linkHint);
        dest.writeList(this.contentSubList);
    }

    public ContentEntity() {
    }

    public ContentEntity(Parcel in) {
        this.contentType = in.readString();
        this.contentUrl = in.readString();
        this.contentImgUrl = in.readString();
        this.contentTitle = in.readString();
        this.linkHint = in.readString();
        // Reading a list needs a class loader to resolve the element classes that writeList
        // recorded. A list written as null is read back as null, not as an empty list.
        this.contentSubList = in.readArrayList(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<ContentEntity> CREATOR = new Parcelable.Creator<ContentEntity>() {
        @Override
        public ContentEntity createFromParcel(Parcel source) {
            return new ContentEntity(source);
        }

        @Override
        public ContentEntity[] newArray(int size) {
            return new ContentEntity[size];
        }
    };
}
