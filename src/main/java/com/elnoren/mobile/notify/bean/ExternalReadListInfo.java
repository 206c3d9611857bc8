/*
 * Holds a named entry with a configSort string, a count, an icon string and an id, and parcels all
 * five fields in declaration order. The Parcel constructor mirrors writeToParcel, and CREATOR
 * routes incoming Parcels to it.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalReadListInfo implements Parcelable {

    private String configSort;
    private int count;
    private String icon;
    private int id;
    private String name;

    /**
     * Leaves count and id at 0 and the three strings null until the setters run.
     */
    public ExternalReadListInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getConfigSort() {
        return configSort;
    }

    public int getCount() {
        return count;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setConfigSort(String pConfigSort) {
        configSort = pConfigSort;
    }

    public void setCount(int pCount) {
        count = pCount;
    }

    public void setIcon(String pIcon) {
        icon = pIcon;
    }

    public void setId(int pId) {
        id = pId;
    }

    public void setName(String pName) {
        name = pName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.configSort);
        dest.writeInt(this.count);
        dest.writeString(this.icon);
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads the five values back in exactly the write order. A new field needs a matching write
     * and read at the same position.
     */
    public ExternalReadListInfo(Parcel in) {
        this.configSort = in.readString();
        this.count = in.readInt();
        this.icon = in.readString();
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a null-filled
     * array of the requested size.
     */
    public static final Parcelable.Creator<ExternalReadListInfo> CREATOR = new Parcelable.Creator<ExternalReadListInfo>() {
        @Override
        public ExternalReadListInfo createFromParcel(Parcel source) {
            return new ExternalReadListInfo(source);
        }

        @Override
        public ExternalReadListInfo[] newArray(int size) {
            return new ExternalReadListInfo[size];
        }
    };
}
