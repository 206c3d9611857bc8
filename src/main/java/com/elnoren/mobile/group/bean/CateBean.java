/*
 * Holds an int id and a name and passes them through an Android Parcel in a fixed order, id first.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A category of the group message center, by id and name.
 */
public class CateBean implements Parcelable {
    private int id;
    private String name;

    public CateBean() {
    }

    /**
     * Must read in the same order writeToParcel writes, an int and then a string. Any mismatch
     * makes the parcel data be read as the wrong values.
     */
    protected CateBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Parcelable creator that the platform calls to rebuild single instances and arrays.
     */
    public static final Creator<CateBean> CREATOR = new Creator<CateBean>() {
        @Override
        public CateBean createFromParcel(Parcel in) {
            return new CateBean(in);
        }

        @Override
        public CateBean[] newArray(int size) {
            return new CateBean[size];
        }
    };
}
