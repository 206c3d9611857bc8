/*
 * Parcelable pair of a name and a puid string, always written and read in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class NameListBean implements Parcelable{

    private String name;
    private String puid;
    public NameListBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<NameListBean> CREATOR = new Creator<NameListBean>() {
        @Override
        public NameListBean createFromParcel(Parcel source) {
            return new NameListBean(source);
        }

        @Override
        public NameListBean[] newArray(int size) {
            return new NameListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.puid);
    }

    /**
     * Refills an existing instance in the same order writeToParcel uses, matching the Parcel
     * constructor, so one parcel can be read either way.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.puid = source.readString();
    }

    public NameListBean(Parcel in) {
        this.name = in.readString();
        this.puid = in.readString();
    }
}
