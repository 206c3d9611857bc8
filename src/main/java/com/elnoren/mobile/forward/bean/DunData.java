/*
 * Parcelable holder of a type code and an id, passed between components through a Parcel. It
 * writes type then cid and reads them back in that same order.
 */
package com.elnoren.mobile.forward.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DunData implements Parcelable {

    public static int TYPE_NOTE = 1;
    public static int TYPE_NOTEBOOK = 2;

    public int type;// 1笔记文章  2笔记本
    public String cid;

    public DunData() {
    }

    /**
     * Must read the fields in the same order writeToParcel writes them, int first and then string;
     * changing one side alone corrupts the data.
     */
    public DunData(Parcel in) {
        type = in.readInt();
        cid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCid() {
        return cid;
    }

    public int getType() {
        return type;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(cid);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DunData> CREATOR = new Creator<DunData>() {
        @Override
        public DunData createFromParcel(Parcel in) {
            return new DunData(in);
        }

        @Override
        public DunData[] newArray(int size) {
            return new DunData[size];
        }
    };
}
