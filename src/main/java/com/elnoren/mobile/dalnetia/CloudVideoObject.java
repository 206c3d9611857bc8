/*
 * Holds a set of video address strings (hd, md, sd, download) and an origin flag, and lets Android
 * pass them between components as a Parcel. Callers fill an instance through the no-argument
 * constructor and setters. writeToParcel and the Parcel constructor must handle the five fields in
 * the same order, hd, download, md, origin, sd, or values land in the wrong fields.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudVideoObject implements Parcelable {

    private String hd;
    private String download;
    private String md;
    private boolean origin;
    private String sd;

    public CloudVideoObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDownload() {
        return download;
    }

    public String getHd() {
        return hd;
    }

    public String getMd() {
        return md;
    }

    public String getSd() {
        return sd;
    }

    public boolean isOrigin() {
        return origin;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hd);
        dest.writeString(this.download);
        dest.writeString(this.md);
        // A boolean is stored as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.origin ? (byte) 1 : (byte) 0);
        dest.writeString(this.sd);
    }

    public CloudVideoObject(Parcel in) {
        this.hd = in.readString();
        this.download = in.readString();
        this.md = in.readString();
        this.origin = in.readByte() != 0;
        this.sd = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and typed arrays when unparcelling.
     */
    public static final Creator<CloudVideoObject> CREATOR = new Creator<CloudVideoObject>() {
        @Override
        public CloudVideoObject createFromParcel(Parcel source) {
            return new CloudVideoObject(source);
        }

        @Override
        public CloudVideoObject[] newArray(int size) {
            return new CloudVideoObject[size];
        }
    };
}
