/*
 * A Parcelable carrier for three string fields, an object id, a name and a size, so that one
 * result can cross Android component boundaries. writeToParcel writes objectId, name and size in
 * that order. The Parcel constructor and readFromParcel read them back in the same order. A field
 * added or reordered must change in all three places.
 */
package com.elnoren.mobile.ocrnew.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudInfoResult implements Parcelable {

    /**
     * The Parcel constructor builds each instance, and newArray only allocates an empty array of
     * the requested length.
     */
    public static final Creator<CloudInfoResult> CREATOR = new Creator<CloudInfoResult>() {

        @Override
        public CloudInfoResult createFromParcel(Parcel source) {
            return new CloudInfoResult(source);
        }

        @Override
        public CloudInfoResult[] newArray(int size) {
            return new CloudInfoResult[size];
        }
    };

    private String objectId;
    private String name;
    private String size;

    public CloudInfoResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSize() {
        return size;
    }

    /**
     * This refills an existing instance and must keep the same read order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        objectId = source.readString();
        name = source.readString();
        size = source.readString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(size);
    }

    public CloudInfoResult(Parcel in) {
        this.objectId = in.readString();
        this.name = in.readString();
        this.size = in.readString();
    }

}
