/*
 * Carries a cloud-disk file or folder as an attachment, holding 23 fields: names, ids, paths,
 * sizes, a CRC, preview and thumbnail links, a mirror flag and config, a long duration and a
 * boolean isfile. Every field has a getter and a setter. The object goes through an Android Parcel
 * with writeToParcel and the Parcel constructor walking the fields in one fixed order. The boolean
 * is written as a single byte because the code uses writeByte for it.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud-disk file carried as an attachment.
 */
public class AttDalneTiaFile implements Parcelable {

    private String author;
    private String crc;
    private String downPath;
    /**
     * The only long field; it is written with writeLong and read with readLong, in the fourth
     * slot.
     */
    private long duration;
    private String extinfo;
    private String fid;
    private String fileId;
    /**
     * fileSize and size are separate strings that the code never relates to each other or turns
     * into numbers.
     */
    private String fileSize;
    private String infoJsonStr;
    /**
     * isMirror is an int while isfile is a boolean, so the two flags are parcelled differently:
     * one with writeInt, the other as a byte.
     */
    private int isMirror;
    private boolean isfile;
    private String mirrorConfig;
    private String modtime;
    private String name;
    private String objectId;
    private String parentPath;
    private String preview;
    private String puid;
    private String resid;
    private String size;
    private String suffix;
    private String thumbnail;
    private String uid;

    public AttDalneTiaFile() {
    }

    /**
     * Reads the 23 fields in the order writeToParcel writes them; the reads switch type at
     * duration (long), isMirror (int) and isfile (byte), and the rest are strings.
     */
    protected AttDalneTiaFile(Parcel in) {
        author = in.readString();
        crc = in.readString();
        downPath = in.readString();
        duration = in.readLong();
        extinfo = in.readString();
        fid = in.readString();
        fileId = in.readString();
        fileSize = in.readString();
        infoJsonStr = in.readString();
        isMirror = in.readInt();
        // Any nonzero byte counts as true; writeToParcel only ever writes 1 or 0.
        isfile = in.readByte() != 0;
        mirrorConfig = in.readString();
        modtime = in.readString();
        name = in.readString();
        objectId = in.readString();
        parentPath = in.readString();
        preview = in.readString();
        puid = in.readString();
        resid = in.readString();
        size = in.readString();
        suffix = in.readString();
        thumbnail = in.readString();
        uid = in.readString();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    /**
     * Returns the same field as isfile(), so the two accessors always agree.
     */
    public boolean getIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public String getModtime() {
        return modtime;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A second accessor for the isfile field; it reads the same value as getIsfile().
     */
    public boolean isfile() {
        return isfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: a field added or moved here has to move
        // there too, or every later field gets the wrong value.
        dest.writeString(author);
        dest.writeString(crc);
        dest.writeString(downPath);
        dest.writeLong(duration);
        dest.writeString(extinfo);
        dest.writeString(fid);
        dest.writeString(fileId);
        dest.writeString(fileSize);
        dest.writeString(infoJsonStr);
        dest.writeInt(isMirror);
        // Booleans are written as one byte, 1 for true and 0 for false, and the constructor turns
        // that byte back into a boolean.
        dest.writeByte(isfile ? (byte) 1 : (byte) 0);
        dest.writeString(mirrorConfig);
        dest.writeString(modtime);
        dest.writeString(name);
        dest.writeString(objectId);
        dest.writeString(parentPath);
        dest.writeString(preview);
        dest.writeString(puid);
        dest.writeString(resid);
        dest.writeString(size);
        dest.writeString(suffix);
        dest.writeString(thumbnail);
        dest.writeString(uid);
    }

    /**
     * Rebuilds files from a Parcel through the protected constructor; newArray allocates an array
     * whose slots are all null.
     */
    public static final Creator<AttDalneTiaFile> CREATOR = new Creator<AttDalneTiaFile>() {
        @Override
        public AttDalneTiaFile createFromParcel(Parcel in) {
            return new AttDalneTiaFile(in);
        }

        @Override
        public AttDalneTiaFile[] newArray(int size) {
            return new AttDalneTiaFile[size];
        }
    };
}
