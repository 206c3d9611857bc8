/*
 * Holds two strings, http and objectid, and passes them through a Parcel in that order.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceData implements Parcelable {

    private String http;
    private String objectid;

    public FaceData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHttp() {
        return http;
    }

    /**
     * The accessor pair named ObjectId reads and writes the lower-case field objectid.
     */
    public String getObjectId() {
        return objectid;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public void setObjectId(String objectId) {
        this.objectid = objectId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the reads in the Parcel constructor.
        dest.writeString(this.http);
        dest.writeString(this.objectid);
    }

    public FaceData(Parcel in) {
        this.http = in.readString();
        this.objectid = in.readString();
    }

    public static final Parcelable.Creator<FaceData> CREATOR = new Parcelable.Creator<FaceData>() {
        @Override
        public FaceData createFromParcel(Parcel source) {
            return new FaceData(source);
        }

        @Override
        public FaceData[] newArray(int size) {
            return new FaceData[size];
        }
    };
}
