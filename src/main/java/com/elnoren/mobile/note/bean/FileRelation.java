/*
 * Holds five string fields (crc, localUri, objectid, suffix, url) and lets Android flatten them
 * into a Parcel and rebuild them. writeToParcel and the Parcel constructor must handle the fields
 * in the same order (url, localUri, crc, suffix, objectid), because a Parcel is read back by
 * position.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileRelation implements Parcelable{
    private String crc;
    private String localUri;
    private String objectid;
    private String suffix;
    private String url;
    @Deprecated
    public String localPath;

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    public int describeContents() {
        return 0;
    }

    public FileRelation() {
    }

    public String getCrc() {
        return this.crc;
    }

    public String getLocalUri() {
        return this.localUri;
    }

    public String getObjectid() {
        return this.objectid;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.localUri);
        dest.writeString(this.crc);
        dest.writeString(this.suffix);
        dest.writeString(this.objectid);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. All five are strings, so
     * swapping two reads fails silently, for example putting the crc value into localUri.
     */
    public FileRelation(Parcel in) {
        this.url = in.readString();
        this.localUri = in.readString();
        this.crc = in.readString();
        this.suffix = in.readString();
        this.objectid = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<FileRelation> CREATOR = new Parcelable.Creator<FileRelation>() {
        public FileRelation createFromParcel(Parcel source) {
            return new FileRelation(source);
        }

        public FileRelation[] newArray(int size) {
            return new FileRelation[size];
        }
    };
}
