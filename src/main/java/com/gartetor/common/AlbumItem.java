/*
 * Describes one media entry with its paths and URL, size, dimensions, duration, selection flags,
 * upload status and progress, an optional preview config and preview result, and an in-memory
 * bitmap. The media type and the selection kind are stored as plain ints, and mediaType uses
 * MEDIATYPE ordinals. Every field has a getter and a setter, so the object is mutable. It is sent
 * as a Parcel, where writeToParcel and the Parcel constructor walk the same 22 fields in the same
 * order.
 */
package com.gartetor.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AlbumItem implements Parcelable {

    /**
     * Stored by ordinal: TYPE_CAMERA is 0, TYPE_PICTURE is 1 and TYPE_VIDEO is 2. Reordering or
     * inserting constants changes the meaning of every int already stored, including values in a
     * Parcel.
     */
    public enum MEDIATYPE {
        TYPE_CAMERA,
        TYPE_PICTURE,
        TYPE_VIDEO;
    }

    /**
     * The selectType field is a plain int, not this enum, so the class accepts any int value for
     * it.
     */
    public enum SELECT_TYPE {
        SELECT_TYPE_IMAGE,
        SELECT_TYPE_ADD,
        SELECT_TYPE_GALLERY,
        SELECT_TYPE_TAKE_PHOTO,
        SELECT_TYPE_VOICE_INPUT,
        SELECT_TYPE_VOICE;
    }

    /**
     * Stays 0 after the no-argument constructor; the int constructor sets it.
     */
    private int selectType;
    /**
     * Defaults to 1, the TYPE_PICTURE ordinal, in both constructors that don't read a Parcel. The
     * Parcel constructor overwrites it with the value that was written.
     */
    private int mediaType = MEDIATYPE.TYPE_PICTURE.ordinal();
    private String id;
    private String thumbPath;
    private String mediaPath;
    private String mediaUrl;
    private long tokenTime;
    /**
     * writeToParcel parcels the bitmap with the rest of the item, so its pixel data travels in the
     * Parcel whenever it is set.
     */
    private Bitmap bitmap;
    private boolean isSelected = false;
    private boolean isFromServer = false;
    private boolean isUploadOriginal;
    private PreviewConfig config;
    private PreviewResult result;
    private long size;
    private int width;
    private int height;
    private String otherTag;
    private long duration;
    private String suffix;
    private String fileTitle;
    private int uploadStatus;
    private int progress;

    /**
     * Sets only selectType. Every other field keeps its default, and mediaType stays TYPE_PICTURE.
     */
    public AlbumItem(int selectType) {
        this.selectType = selectType;
    }

    public AlbumItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getMediaPath() {
        return mediaPath;
    }
    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getOtherTag() {
        return otherTag;
    }

    public int getProgress() {
        return progress;
    }

    public PreviewResult getResult() {
        return result;
    }

    public int getSelectType() {
        return selectType;
    }

    public long getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }
    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * Expects a MEDIATYPE ordinal, and no range check is made. For example,
     * setMediaType(MEDIATYPE.TYPE_VIDEO.ordinal()) stores 2.
     */
    public void setMediaType(int imageType) {
        this.mediaType = imageType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setOtherTag(String otherTag) {
        this.otherTag = otherTag;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResult(PreviewResult result) {
        this.result = result;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: imageId prints id, thumbnailPath prints
        // thumbPath, imagePath prints mediaPath and imgUrl prints mediaUrl. mediaType, duration,
        // suffix, fileTitle, uploadStatus and progress are not printed.
        return "AlbumItem{" +
                "selectType=" + selectType +
                ", imageId='" + id + '\'' +
                ", thumbnailPath='" + thumbPath + '\'' +
                ", imagePath='" + mediaPath + '\'' +
                ", imgUrl='" + mediaUrl + '\'' +
                ", tokenTime=" + tokenTime +
                ", bitmap=" + bitmap +
                ", isSelected=" + isSelected +
                ", isFromServer=" + isFromServer +
                ", isUploadOriginal=" + isUploadOriginal +
                ", config=" + config +
                ", result=" + result +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", otherTag='" + otherTag + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor must read each value at the same
        // position and with the matching type, or every later field is read from the wrong bytes.
        dest.writeInt(this.selectType);
        dest.writeInt(this.mediaType);
        dest.writeString(this.id);
        dest.writeString(this.thumbPath);
        dest.writeString(this.mediaPath);
        dest.writeString(this.mediaUrl);
        dest.writeLong(this.tokenTime);
        // writeParcelable records the class name before the object. A null reference is written as
        // null, and readParcelable then returns null.
        dest.writeParcelable(this.bitmap, flags);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFromServer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUploadOriginal ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.result, flags);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.otherTag);
        dest.writeLong(this.duration);
        dest.writeString(this.suffix);
        dest.writeString(this.fileTitle);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.progress);
    }

    public static final Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    public AlbumItem(Parcel in) {
        this.selectType = in.readInt();
        this.mediaType = in.readInt();
        this.id = in.readString();
        this.thumbPath = in.readString();
        this.mediaPath = in.readString();
        this.mediaUrl = in.readString();
        this.tokenTime = in.readLong();
        // Each read passes the class loader of the expected type so the Parcel can find the class
        // that writeParcelable named. PreviewConfig and PreviewResult must therefore be Parcelable
        // types.
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isFromServer = in.readByte() != 0;
        this.isUploadOriginal = in.readByte() != 0;
        this.config = in.readParcelable(PreviewConfig.class.getClassLoader());
        this.result = in.readParcelable(PreviewResult.class.getClassLoader());
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.otherTag = in.readString();
        this.duration = in.readLong();
        this.suffix = in.readString();
        this.fileTitle = in.readString();
        this.uploadStatus = in.readInt();
        this.progress = in.readInt();
    }
}
