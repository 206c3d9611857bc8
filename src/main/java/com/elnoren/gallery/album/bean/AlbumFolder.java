/*
 * Groups albums under one bucket, with its id, name and count, and uses the first album's Uri as
 * the folder's cover. The count is set on its own and is not derived from the list. The folder is
 * Parcelable, with its albums nested as a typed list written through Album's own parceling.
 */
package com.elnoren.gallery.album.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AlbumFolder implements Parcelable {

    private String bucketId;
    private String bucketName;
    /**
     * Set only through setAlbumCount; no code here keeps it equal to albumList's size.
     */
    private int albumCount;
    private List<Album> albumList;

    //临时参数
    private transient boolean isSelected;

    public AlbumFolder(String bucketId) {
        this.bucketId = bucketId;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    /**
     * Example: with three albums this returns the first album's Uri; a null or empty list gives
     * null.
     */
    public Uri getCoverUri() {
        if (albumList != null && !albumList.isEmpty()) {
            return albumList.get(0).getUri();
        }
        return null;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeInt(this.albumCount);
        // Each album is written by Album.writeToParcel; a null list is written as length -1 and
        // read back as null.
        dest.writeTypedList(this.albumList);
    }

    public AlbumFolder(Parcel in) {
        this.bucketId = in.readString();
        this.bucketName = in.readString();
        this.albumCount = in.readInt();
        // Rebuilt albums come back unselected, and this folder's own isSelected flag also starts
        // false.
        this.albumList = in.createTypedArrayList(Album.CREATOR);
    }

    public static final Parcelable.Creator<AlbumFolder> CREATOR = new Parcelable.Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };
}
