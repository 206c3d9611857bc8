/*
 * Parcelable pair of a course id string and an integer count, created only from a Parcel and
 * exposed through getters and setters.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendSubscripData implements Parcelable {
    private String mooc_courseId;
    private int subCount;
    /**
     * This is the only constructor, so instances come from CREATOR or another Parcel read. The
     * read order, string then int, has to match writeToParcel, or the count would be read from the
     * wrong position.
     */
    public RecommendSubscripData(Parcel in) {
        mooc_courseId = in.readString();
        subCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMooc_courseId() {
        return mooc_courseId;
    }

    public int getSubCount() {
        return subCount;
    }

    public void setMooc_courseId(String mooc_courseId) {
        this.mooc_courseId = mooc_courseId;
    }

    public void setSubCount(int subCount) {
        this.subCount = subCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mooc_courseId);
        dest.writeInt(subCount);
    }

    public static final Creator<RecommendSubscripData> CREATOR = new Creator<RecommendSubscripData>() {
        @Override
        public RecommendSubscripData createFromParcel(Parcel in) {
            return new RecommendSubscripData(in);
        }

        @Override
        public RecommendSubscripData[] newArray(int size) {
            return new RecommendSubscripData[size];
        }
    };
}
