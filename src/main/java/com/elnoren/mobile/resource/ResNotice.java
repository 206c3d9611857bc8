/*
 * Holds one notice record (its int id, title, logo, id code, creator fields, insert time, source
 * type and share URL) and carries it between Android components through Parcel. The Parcel
 * constructor and writeToParcel must stay in lockstep over the ten fields, which mix ints, a long
 * and strings.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResNotice implements Parcelable {
    private int id;
    private String title;
    private String logo;
    private String idCode;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private long insertTime;
    private int sourceType;
    private String shareUrl;

    /**
     * Reads in the write order: id first as an int, insertTime as a long, sourceType as an int and
     * the rest as strings. A type mismatch at any position consumes the wrong number of bytes and
     * garbles the remaining fields.
     */
    public ResNotice(Parcel source) {
        id = source.readInt();
        title = source.readString();
        logo = source.readString();
        idCode = source.readString();
        createrId = source.readString();
        createrPuid = source.readString();
        createrName = source.readString();
        insertTime = source.readLong();
        sourceType = source.readInt();
        shareUrl = source.readString();

    }

    /**
     * Lets the Parcel framework rebuild notices; newArray returns null slots.
     */
    public static final Creator<ResNotice> CREATOR = new Creator<ResNotice>() {
        @Override
        public ResNotice createFromParcel(Parcel source) {
            return new ResNotice(source);
        }

        @Override
        public ResNotice[] newArray(int size) {
            return new ResNotice[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeString(idCode);
        dest.writeString(createrId);
        dest.writeString(createrPuid);
        dest.writeString(createrName);
        dest.writeLong(insertTime);
        dest.writeInt(sourceType);
        dest.writeString(shareUrl);

    }

    /**
     * Leaves the strings null and the numeric fields at 0 until set.
     */
    public ResNotice() {
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public int getId() {
        return id;
    }

    public String getIdCode() {
        return idCode;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getLogo() {
        return logo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Returned as stored; this class attaches no meaning to its values.
     */
    public int getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    /**
     * Stored unchanged; no unit or time zone is applied here.
     */
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
