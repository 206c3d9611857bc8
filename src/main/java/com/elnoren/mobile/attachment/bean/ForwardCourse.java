/*
 * Describes a forwarded course with four string fields (id, imageurl, name, teacherfactor) that
 * callers fill through setters. The course can be flattened into an Android Parcel and rebuilt
 * from one. writeToParcel and the Parcel constructor walk the fields in the same fixed order, and
 * that shared order is the only contract between them.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course being forwarded: its id, name, teacher and cover.
 */
public class ForwardCourse implements Parcelable {

    private String id;
    private String imageurl;
    private String name;
    private String teacherfactor;

    public ForwardCourse() {
    }

    /**
     * Must read the four strings in the same order writeToParcel writes them; a swap here would
     * silently put the name into imageurl and so on, since every field has the same type.
     */
    protected ForwardCourse(Parcel in) {
        id = in.readString();
        imageurl = in.readString();
        name = in.readString();
        teacherfactor = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // To add a field, write it at the same position here and in the Parcel constructor, or
        // every field read after it is shifted.
        dest.writeString(id);
        dest.writeString(imageurl);
        dest.writeString(name);
        dest.writeString(teacherfactor);
    }

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<ForwardCourse> CREATOR = new Creator<ForwardCourse>() {
        @Override
        public ForwardCourse createFromParcel(Parcel in) {
            return new ForwardCourse(in);
        }

        @Override
        public ForwardCourse[] newArray(int size) {
            return new ForwardCourse[size];
        }
    };
}
