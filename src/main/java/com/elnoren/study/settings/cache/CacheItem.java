/*
 * Holds one cache entry (key, title, size, file list, two flags and a Clearable callback) and
 * carries it across a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order (key, title, size, fileList, details, deleteInclusive), or values would be read into the
 * wrong fields. The callback is not written, so an entry rebuilt from a Parcel has a null
 * callback.
 */
package com.elnoren.study.settings.cache;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import cache.Clearable;

public class CacheItem implements Parcelable {
    private String key;
    private String title;
    private long size;
    private List<CacheFile> fileList;
    private boolean details;
    private boolean deleteInclusive;
    private Clearable deletedCallback;

    /**
     * Leaves the strings and fileList null, size 0, and both flags false.
     */
    public CacheItem() {
    }

    public Clearable getDeletedCallback() {
        return deletedCallback;
    }

    public List<CacheFile> getFileList() {
        return fileList;
    }

    public String getKey() {
        return key;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleteInclusive() {
        return deleteInclusive;
    }

    public boolean isDetails() {
        return details;
    }

    public void setDeleteInclusive(boolean deleteInclusive) {
        this.deleteInclusive = deleteInclusive;
    }

    public void setDeletedCallback(Clearable deletedCallback) {
        this.deletedCallback = deletedCallback;
    }

    public void setDetails(boolean details) {
        this.details = details;
    }

    public void setFileList(List<CacheFile> fileList) {
        this.fileList = fileList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        dest.writeLong(this.size);
        // CacheFile must be Parcelable; a null list is written as a null marker, and
        // createTypedArrayList reads it back as null.
        dest.writeTypedList(this.fileList);
        // Each boolean goes out as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.details ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleteInclusive ? (byte) 1 : (byte) 0);
    }

    public CacheItem(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
        this.fileList = in.createTypedArrayList(CacheFile.CREATOR);
        this.details = in.readByte() != 0;
        this.deleteInclusive = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires this creator so that entries and arrays of entries can be
     * rebuilt from a Parcel.
     */
    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel source) {
            return new CacheItem(source);
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };
}
