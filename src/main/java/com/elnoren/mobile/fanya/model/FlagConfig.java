/*
 * A field setting made of an int key and a display title, flattened to a Parcel with the int first
 * and the string second. The Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字段配置
 */
public class FlagConfig implements Parcelable {

    public static final Parcelable.Creator<FlagConfig> CREATOR = new Parcelable.Creator<FlagConfig>() {
        @Override
        public FlagConfig createFromParcel(Parcel source) {
            return new FlagConfig(source);
        }

        @Override
        public FlagConfig[] newArray(int size) {
            return new FlagConfig[size];
        }
    };
    /*字段key*/
    private int flag;
    /*字段名称*/
    private String title;

    public FlagConfig() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.flag);
        // A null title is written and restored as null, because writeString accepts null.
        dest.writeString(this.title);
    }

    public FlagConfig(Parcel in) {
        this.flag = in.readInt();
        this.title = in.readString();
    }
}
