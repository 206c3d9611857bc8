/*
 * Holds one album bucket (an id, a name, a count and a list of AlbumItem entries) and carries it
 * across an Android Parcel. writeToParcel and the Parcel constructor must handle the four fields
 * in the same order, so a new field has to be added at the same position in both.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AlbumBucket implements Parcelable {

    private String bucketId;
    /**
     * Set only through setCount or the Parcel; nothing in this class ties it to imageList.size().
     */
    private int count = 0;
    private String bucketName;
    private List<AlbumItem> imageList = new ArrayList<>();

    public AlbumBucket() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public List<AlbumItem> getImageList() {
        return imageList;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageList(List<AlbumItem> imageList) {
        // A null argument is replaced by a new empty list, so this setter never leaves imageList
        // null. getImageList returns the live list, so changes callers make to it change the
        // bucket.
        this.imageList = imageList == null ? new ArrayList<AlbumItem>() : imageList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bucketId);
        dest.writeInt(this.count);
        dest.writeString(this.bucketName);
        dest.writeTypedList(this.imageList);
    }

    public static final Creator<AlbumBucket> CREATOR = new Creator<AlbumBucket>() {
        @Override
        public AlbumBucket createFromParcel(Parcel in) {
            return new AlbumBucket(in);
        }

        @Override
        public AlbumBucket[] newArray(int size) {
            return new AlbumBucket[size];
        }
    };

    public AlbumBucket(Parcel in) {
        this.bucketId = in.readString();
        this.count = in.readInt();
        this.bucketName = in.readString();
        this.imageList = in.createTypedArrayList(AlbumItem.CREATOR);
    }
}
