/*
 * Carries the settings for an upload request so they can be passed between Android components in a
 * Parcel. It holds a mode, a destination, config and parameter strings, folder, share and fid
 * identifiers, a yunPanType, an optional MirrorConfig and an image-compression flag. Callers fill
 * it through the no-argument constructor and setters, and the receiving side rebuilds it through
 * CREATOR and the Parcel constructor. writeToParcel and that constructor handle the ten fields in
 * one fixed order. A field added or moved in one must be added or moved at the same place in the
 * other, or every later value is read into the wrong field.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.mirror.bean.MirrorConfig;

public class UploadParams implements Parcelable {
    private int mode;
    private String destination;
    private String uploadConfig;
    private String uploadParams;
    private String folderId;
    private String shareId;
    private String fid;
    private int yunPanType;
    private MirrorConfig mirrorConfig;
    /**
     * Defaults to false, so it stays off unless set explicitly; unparcelling restores whatever
     * value was written.
     */
    private boolean compressImage = false;

    public boolean isCompressImage() {
        return compressImage;
    }

    public void setCompressImage(boolean compressImage) {
        this.compressImage = compressImage;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public UploadParams() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(String uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public void setUploadParams(String uploadParams) {
        this.uploadParams = uploadParams;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folder) {
        this.folderId = folder;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getYunPanType() {
        return yunPanType;
    }

    public void setYunPanType(int yunPanType) {
        this.yunPanType = yunPanType;
    }

    public MirrorConfig getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(MirrorConfig mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mode);
        dest.writeString(this.destination);
        dest.writeString(this.uploadConfig);
        dest.writeString(this.uploadParams);
        dest.writeString(this.folderId);
        dest.writeString(this.shareId);
        dest.writeString(this.fid);
        dest.writeInt(this.yunPanType);
        // The nested MirrorConfig is written with its own parcel logic, or as a null marker when
        // it is null, and flags are passed through.
        dest.writeParcelable(this.mirrorConfig, flags);
        // The flag is one byte, 1 for true and 0 for false.
        dest.writeByte(this.compressImage ? (byte) 1 : (byte) 0);
    }

    public UploadParams(Parcel in) {
        this.mode = in.readInt();
        this.destination = in.readString();
        this.uploadConfig = in.readString();
        this.uploadParams = in.readString();
        this.folderId = in.readString();
        this.shareId = in.readString();
        this.fid = in.readString();
        this.yunPanType = in.readInt();
        // Reading needs MirrorConfig's class loader so the nested class can be found by name; a
        // null written above comes back as null.
        this.mirrorConfig = in.readParcelable(MirrorConfig.class.getClassLoader());
        this.compressImage = in.readByte() != 0;
    }

    public static final Creator<UploadParams> CREATOR = new Creator<UploadParams>() {
        @Override
        public UploadParams createFromParcel(Parcel source) {
            return new UploadParams(source);
        }

        @Override
        public UploadParams[] newArray(int size) {
            return new UploadParams[size];
        }
    };
}
