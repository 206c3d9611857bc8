/*
 * Parcelable record of one resource's position, with norder plus the cataid and key that name the
 * resource. Write and read order is norder, cataid, then key.
 */
package com.elnoren.mobile.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SortResource implements Parcelable {
    private int norder;
    private String cataid;
    private String key;

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public int getNorder() {
        return norder;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.norder);
        dest.writeString(this.cataid);
        dest.writeString(this.key);
    }

    public SortResource() {
    }

    public SortResource(Parcel in) {
        this.norder = in.readInt();
        this.cataid = in.readString();
        this.key = in.readString();
    }

    public static final Parcelable.Creator<SortResource> CREATOR = new Parcelable.Creator<SortResource>() {
        @Override
        public SortResource createFromParcel(Parcel source) {
            return new SortResource(source);
        }

        @Override
        public SortResource[] newArray(int size) {
            return new SortResource[size];
        }
    };
}
