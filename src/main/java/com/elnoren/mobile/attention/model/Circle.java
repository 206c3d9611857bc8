/*
 * Carries a circle's id and name as a plain bean that Android can parcel, so it can travel in a
 * Bundle or Intent.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group (circle) an attention entry happened in: its id and name.
 */
public class Circle implements Parcelable {
    private int id;
    private String name;

    public Circle() {
    }

    /**
     * Reads in the same order writeToParcel writes, id then name; changing one order without the
     * other would mix up the fields.
     */
    protected Circle(Parcel in) {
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
     * Android calls this creator to rebuild a Circle, or an array of them, from a parcel.
     */
    public static final Creator<Circle> CREATOR = new Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel in) {
            return new Circle(in);
        }

        @Override
        public Circle[] newArray(int size) {
            return new Circle[size];
        }
    };
}
