/*
 * A Parcelable record of five values (puid, specialId, downloadUrl, chapterCount and status) with
 * plain getters and setters. writeToParcel and the Parcel constructor move them in that same
 * order, and CREATOR hands incoming Parcels to that constructor.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpecialForChapterItem implements Parcelable {

    private String puid;

    private String specialId;

    private String downloadUrl;

    /*
     * 整本的章节数
     */
    private int chapterCount;

    private int status;

    public SpecialForChapterItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Three strings, then two ints. This order is the contract with the Parcel constructor, so any
     * new field must be added at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.specialId);
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.chapterCount);
        dest.writeInt(this.status);
    }

    /**
     * Strings come back null if they were null when written; the two ints are restored exactly as
     * written, with no range check on status or chapterCount.
     */
    public SpecialForChapterItem(Parcel in) {
        this.puid = in.readString();
        this.specialId = in.readString();
        this.downloadUrl = in.readString();
        this.chapterCount = in.readInt();
        this.status = in.readInt();
    }

    public static final Creator<SpecialForChapterItem> CREATOR = new Creator<SpecialForChapterItem>() {
        @Override
        public SpecialForChapterItem createFromParcel(Parcel source) {
            return new SpecialForChapterItem(source);
        }

        @Override
        public SpecialForChapterItem[] newArray(int size) {
            return new SpecialForChapterItem[size];
        }
    };

    public int getChapterCount() {
        return chapterCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPuid() {
        return puid;
    }

    public String getSpecialId() {
        return specialId;
    }

    public int getStatus() {
        return status;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSpecialId(String specialId) {
        this.specialId = specialId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
