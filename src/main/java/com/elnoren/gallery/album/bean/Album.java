/*
 * Holds one media item and its metadata, and is Parcelable so it can travel in a Bundle or Intent
 * and inside AlbumFolder. writeToParcel and the Parcel constructor must write and read the fields
 * in the same order; adding a field means changing both in the same place. The selection flag and
 * selection number are not written, so a copy rebuilt from a Parcel always starts unselected with
 * number 0.
 */
package com.elnoren.gallery.album.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.gallery.data.MediaMineType;

public class Album implements Parcelable {

    private String id;
    private MediaMineType mediaMineType;//类型
    private Uri uri;//资源文件Uri
    private int width;//资源文件宽度
    private int height;//资源文件高度
    private long size;//资源文件大小
    private long dateTaken;
    /**
     * AlbumAdapter passes this value to MediaUtils.formatDuration for video rows.
     */
    private long duration;//视频文件时长
    private long compressSize;//压缩后文件大小
    private String parentId;//父 id
    private String parentName;//父名字

    //临时参数
    private transient boolean isSelected;
    // 选中序号
    private transient int selectedNum;

    /**
     * Only the id is set here; every other field stays null or 0 until its setter is called.
     */
    public Album(String id) {
        this.id = id;
    }

    public long getCompressSize() {
        return compressSize;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public MediaMineType getMediaMineType() {
        return mediaMineType;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    /**
     * AlbumAdapter shows this number only while isSelected is true.
     */
    public int getSelectedNum() {
        return selectedNum;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCompressSize(long compressSize) {
        this.compressSize = compressSize;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMediaMineType(MediaMineType mediaMineType) {
        this.mediaMineType = mediaMineType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // The write order here sets the read order in Album(Parcel); the two must change together.
        dest.writeParcelable(this.mediaMineType, flags);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.size);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.duration);
        dest.writeLong(this.compressSize);
        dest.writeString(this.parentId);
        dest.writeString(this.parentName);
    }

    /**
     * Reads the fields back in writeToParcel's order; isSelected and selectedNum are not in the
     * Parcel and stay false and 0.
     */
    public Album(Parcel in) {
        this.id = in.readString();
        this.mediaMineType = in.readParcelable(MediaMineType.class.getClassLoader());
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readLong();
        this.dateTaken = in.readLong();
        this.duration = in.readLong();
        this.compressSize = in.readLong();
        this.parentId = in.readString();
        this.parentName = in.readString();
    }

    /**
     * Used by Parcel readers and by AlbumFolder's createTypedArrayList to rebuild Album objects.
     */
    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
