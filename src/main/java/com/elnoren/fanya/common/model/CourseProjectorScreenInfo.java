/*
 * Carries two strings and two ints as a Parcelable so they can be passed between Android
 * components; it only stores, exposes and parcels them.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseProjectorScreenInfo implements Parcelable{
    private String filepath;
    private int sfdp;
    private String filetype;
    private int sffxs;
    public CourseProjectorScreenInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getSfdp() {
        return sfdp;
    }

    public int getSffxs() {
        return sffxs;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setSfdp(int sfdp) {
        this.sfdp = sfdp;
    }

    public void setSffxs(int sffxs) {
        this.sffxs = sffxs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints alternate here (filepath, sfdp, filetype, sffxs), and the Parcel
        // constructor must read the same types in the same order, or values shift into the wrong
        // fields.
        dest.writeString(this.filepath);
        dest.writeInt(this.sfdp);
        dest.writeString(this.filetype);
        dest.writeInt(this.sffxs);
    }

    /**
     * Reads back in writeToParcel's order; a null string written by writeString reads back as
     * null.
     */
    public CourseProjectorScreenInfo(Parcel in) {
        this.filepath = in.readString();
        this.sfdp = in.readInt();
        this.filetype = in.readString();
        this.sffxs = in.readInt();
    }

    public static final Parcelable.Creator<CourseProjectorScreenInfo> CREATOR = new Parcelable.Creator<CourseProjectorScreenInfo>() {
        @Override
        public CourseProjectorScreenInfo createFromParcel(Parcel source) {
            return new CourseProjectorScreenInfo(source);
        }

        @Override
        public CourseProjectorScreenInfo[] newArray(int size) {
            return new CourseProjectorScreenInfo[size];
        }
    };
}
