/*
 * Describes a note's video (cover, file size and title, file_path, the object ids, resid,
 * subObjectJsonString, type, frame size and length) and serializes it to an Android Parcel.
 * writeToParcel writes the twelve fields and the protected constructor reads them back in the same
 * order. The CREATOR calls that constructor when a Parcel is unpacked.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of a note carried as an attachment.
 */
public class AttNoteVideo implements Parcelable {

    private String coverUrl;
    private long fileLength;
    private String fileTitle;
    private String file_path;
    private String objectId;
    private String objectId2;
    private String resid;
    /**
     * Kept as one opaque String; nothing here parses it, so callers own its format.
     */
    private String subObjectJsonString;
    private String type;
    /**
     * Width and height are plain ints, with no unit or range kept here; an instance that was never
     * set holds 0.
     */
    private int videoHeight;
    /**
     * A long, like fileLength; both are 0 until set.
     */
    private long videoLength;
    private int videoWidth;

    public AttNoteVideo() {
    }

    /**
     * Each read must match the type and position of its write. fileLength and videoLength are
     * longs and the frame sizes are ints, so reading a long where an int was written would shift
     * every later field.
     */
    protected AttNoteVideo(Parcel in) {
        coverUrl = in.readString();
        fileLength = in.readLong();
        fileTitle = in.readString();
        file_path = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        resid = in.readString();
        subObjectJsonString = in.readString();
        type = in.readString();
        videoHeight = in.readInt();
        videoLength = in.readLong();
        videoWidth = in.readInt();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }

    public void setSubObjectJsonString(String subObjectJsonString) {
        this.subObjectJsonString = subObjectJsonString;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used, since every field is a String or a primitive with no nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeLong(fileLength);
        dest.writeString(fileTitle);
        dest.writeString(file_path);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(resid);
        dest.writeString(subObjectJsonString);
        dest.writeString(type);
        dest.writeInt(videoHeight);
        dest.writeLong(videoLength);
        dest.writeInt(videoWidth);
    }

    /**
     * Parcelable needs this public static field named CREATOR; without it, unpacking the Parcel
     * fails at runtime.
     */
    public static final Creator<AttNoteVideo> CREATOR = new Creator<AttNoteVideo>() {
        @Override
        public AttNoteVideo createFromParcel(Parcel in) {
            return new AttNoteVideo(in);
        }

        @Override
        public AttNoteVideo[] newArray(int size) {
            return new AttNoteVideo[size];
        }
    };
}
