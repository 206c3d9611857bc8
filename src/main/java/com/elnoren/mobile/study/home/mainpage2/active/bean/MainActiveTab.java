/*
 * Describes one tab with cataid, name, id and sort values and makes it Parcelable. writeToParcel
 * and the Parcel constructor handle the fields in one order: cataid, name, id, sort.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MainActiveTab implements Parcelable {
    private String cataid;
    private String name;
    private String id;
    private int sort;

    /**
     * Sets only cataid and name. id stays null and sort stays 0 until their setters are called.
     */
    public MainActiveTab(String cataid, String name) {
        this.cataid = cataid;
        this.name = name;
    }

    public String getCataid() {
        return cataid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeInt(this.sort);
    }

    /**
     * Must read the three strings and the int in exactly the order writeToParcel writes them, or
     * the values land in the wrong fields.
     */
    public MainActiveTab(Parcel in) {
        this.cataid = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.sort = in.readInt();
    }

    public static final Creator<MainActiveTab> CREATOR = new Creator<MainActiveTab>() {
        @Override
        public MainActiveTab createFromParcel(Parcel source) {
            return new MainActiveTab(source);
        }

        @Override
        public MainActiveTab[] newArray(int size) {
            return new MainActiveTab[size];
        }
    };
}
