package com.elnoren.mobile.statistic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is counted when a cloud disk file is opened: the stored object, where the open came from
 * (1 the disk, 2 a resource list) and the extra statistics info of the resource.
 */
public class YunPanAnalysis implements Parcelable {
    private String objectId;
    private int bookFrom;
    private String ext;

    public YunPanAnalysis() {
    }

    protected YunPanAnalysis(Parcel in) {
        objectId = in.readString();
        bookFrom = in.readInt();
        ext = in.readString();
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeInt(bookFrom);
        dest.writeString(ext);
    }

    public static final Creator<YunPanAnalysis> CREATOR = new Creator<YunPanAnalysis>() {
        @Override
        public YunPanAnalysis createFromParcel(Parcel in) {
            return new YunPanAnalysis(in);
        }

        @Override
        public YunPanAnalysis[] newArray(int size) {
            return new YunPanAnalysis[size];
        }
    };
}
