/*
 * Extends the cloud-drive file bean DalneTiaFile1 with one extra string, a base64 screenshot
 * thumbnail. convert builds an instance from a plain DalneTiaFile1 by copying the parent's
 * properties through getters and setters. Parceling appends thumbnailBase64 after everything the
 * parent writes, and the Parcel constructor reads it after super(in). This keeps both sides in
 * step with the superclass's layout.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

/**
 * 云盘文件+截图base64 的bean
 */
public class DalneTiaScreenFile extends DalneTiaFile1 {
    /**
     * Holds the screenshot as base64 text. It travels in the parcel as a plain string and may be
     * null.
     */
    private String thumbnailBase64;

    /**
     * Empty constructor used by convert; all fields start at their defaults.
     */
    public DalneTiaScreenFile() {
    }

    /**
     * Copies the parent's fields one by one into a new instance. thumbnailBase64 is left null. A
     * field added to DalneTiaFile1 but not copied here is silently lost.
     */
    public static DalneTiaScreenFile convert(DalneTiaFile1 dalneTiaFile1) {
        // dalneTiaFile1 must not be null, because the first getter call would throw a
        // NullPointerException.
        DalneTiaScreenFile dalneTiaScreenFile = new DalneTiaScreenFile();
        dalneTiaScreenFile.setPuid(dalneTiaFile1.getPuid());
        dalneTiaScreenFile.setSize(dalneTiaFile1.getSize());
        dalneTiaScreenFile.setUploadDate(dalneTiaFile1.getUploadDate());
        dalneTiaScreenFile.setCrc(dalneTiaFile1.getCrc());
        dalneTiaScreenFile.setIsfile(dalneTiaFile1.isIsfile());
        dalneTiaScreenFile.setName(dalneTiaFile1.getName());
        dalneTiaScreenFile.setResid(dalneTiaFile1.getResid());
        dalneTiaScreenFile.setObjectId(dalneTiaFile1.getObjectId());
        dalneTiaScreenFile.setDownUrl(dalneTiaFile1.getDownUrl());
        dalneTiaScreenFile.setParentPath(dalneTiaFile1.getParentPath());
        dalneTiaScreenFile.setIsempty(dalneTiaFile1.isIsempty());
        dalneTiaScreenFile.setSuffix(dalneTiaFile1.getSuffix());
        dalneTiaScreenFile.setThumbnail(dalneTiaFile1.getThumbnail());
        dalneTiaScreenFile.setShareInfo(dalneTiaFile1.getShareInfo());
        dalneTiaScreenFile.setParentFolder(dalneTiaFile1.getParentFolder());
        dalneTiaScreenFile.setLocal_path(dalneTiaFile1.getLocal_path());
        dalneTiaScreenFile.setPreview(dalneTiaFile1.getPreview());
        dalneTiaScreenFile.setRestype(dalneTiaFile1.getRestype());
        dalneTiaScreenFile.setFiletype(dalneTiaFile1.getFiletype());
        dalneTiaScreenFile.setFilepath(dalneTiaFile1.getFilepath());
        dalneTiaScreenFile.setCfid(dalneTiaFile1.getCfid());
        dalneTiaScreenFile.setCloudUserId(dalneTiaFile1.getCloudUserId());
        dalneTiaScreenFile.setCloudType(dalneTiaFile1.getCloudType());
        dalneTiaScreenFile.setSort(dalneTiaFile1.getSort());
        dalneTiaScreenFile.setTopsort(dalneTiaFile1.getTopsort());
        dalneTiaScreenFile.setExtinfo(dalneTiaFile1.getExtinfo());
        dalneTiaScreenFile.setDuration(dalneTiaFile1.getDuration());
        dalneTiaScreenFile.setRestypevalue(dalneTiaFile1.getRestypevalue());
        dalneTiaScreenFile.setPreviewUrl(dalneTiaFile1.getPreviewUrl());
        dalneTiaScreenFile.setFid(dalneTiaFile1.getFid());
        dalneTiaScreenFile.setIsMirror(dalneTiaFile1.getIsMirror());
        dalneTiaScreenFile.setMirrorConfig(dalneTiaFile1.getMirrorConfig());
        dalneTiaScreenFile.setCreator(dalneTiaFile1.getCreator());
        dalneTiaScreenFile.setDeleteDate(dalneTiaFile1.getDeleteDate());
        dalneTiaScreenFile.setExpireDate(dalneTiaFile1.getExpireDate());
        return dalneTiaScreenFile;
    }

    public String getThumbnailBase64() {
        return thumbnailBase64;
    }

    public void setThumbnailBase64(String thumbnailBase64) {
        this.thumbnailBase64 = thumbnailBase64;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super must write first. The Parcel constructor calls super(in) before it reads the
        // thumbnail, so the extra string has to come after the parent's data.
        super.writeToParcel(dest, flags);
        dest.writeString(this.thumbnailBase64);
    }

    public DalneTiaScreenFile(Parcel in) {
        super(in);
        this.thumbnailBase64 = in.readString();
    }

    /**
     * Declaring CREATOR here makes unparceling construct this subclass through its Parcel
     * constructor, so thumbnailBase64 is restored along with the parent's fields.
     */
    public static final Parcelable.Creator<DalneTiaScreenFile> CREATOR = new Parcelable.Creator<DalneTiaScreenFile>() {
        @Override
        public DalneTiaScreenFile createFromParcel(Parcel source) {
            return new DalneTiaScreenFile(source);
        }

        @Override
        public DalneTiaScreenFile[] newArray(int size) {
            return new DalneTiaScreenFile[size];
        }
    };
}
