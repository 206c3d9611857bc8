/*
 * Holds a count, a list of Integer values and a file name format string, and moves them across
 * Parcel boundaries in the order int, list, string. Both the Parcel constructor and readFromParcel
 * read that order back, so both must change whenever writeToParcel does.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CloudCoverBean implements Parcelable {
   /**
    * count is stored on its own and is not computed from data, so the two can differ.
    */
   private int count;
   private List<java.lang.Integer> data;
   private String fileNameFormat;

    public int getCount() {
        return count;
    }

    public List<java.lang.Integer>  getData() {
        return data;
    }

    public String getFileNameFormat() {
        return fileNameFormat;
    }

    public void readFromParcel(Parcel source) {
        this.count =  source.readInt();
        // A fresh list is allocated before readList fills it, so after reading, data is never
        // null. A list that was null when written comes back empty.
        this.data = new ArrayList<Integer>();
        source.readList(this.data, java.lang.Integer.class.getClassLoader());
        this.fileNameFormat = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCount(int pCount) {
        count = pCount;
    }

    public void setData(List<java.lang.Integer> pData) {
        data = pData;
    }

    public void setFileNameFormat(String pFileNameFormat) {
        fileNameFormat = pFileNameFormat;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // writeList tags each element with its type, so the reader rebuilds the elements as
        // Integer objects.
        dest.writeList(this.data);
        dest.writeString(this.fileNameFormat);
    }

    public CloudCoverBean() {
    }

    public CloudCoverBean(Parcel in) {
        this.count = in.readInt();
        this.data = new ArrayList<Integer>();
        in.readList(this.data, java.lang.Integer.class.getClassLoader());
        this.fileNameFormat = in.readString();
    }

    public static final Creator<CloudCoverBean> CREATOR = new Creator<CloudCoverBean>() {
        @Override
        public CloudCoverBean createFromParcel(Parcel source) {
            return new CloudCoverBean(source);
        }

        @Override
        public CloudCoverBean[] newArray(int size) {
            return new CloudCoverBean[size];
        }
    };
}
