/*
 * Bundles the values passed to a video detail view: a uuid, an aspect ratio, the paging values
 * lastPage and lastValue, and up to three nested parameter objects. writeToParcel and the Parcel
 * constructor must use the same field order, since a Parcel holds values by position only.
 * writeParcelable stores each nested object's type with its contents, and a null nested object
 * comes back as null.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZhiVideoDetailParams implements Parcelable {
    private String uuid;

    private Param4History param4History;
    private Param4Main param4Main;
    private Param4PersonInfo param4PersonInfo;

    /**
     * Primitive fields default to 0 when never set, and those zeros are written and read like any
     * other value.
     */
    private int lastPage;
    private long lastValue;
    private float aspectRatio;

    public ZhiVideoDetailParams() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public Param4History getParam4History() {
        return param4History;
    }

    public Param4Main getParam4Main() {
        return param4Main;
    }

    public Param4PersonInfo getParam4PersonInfo() {
        return param4PersonInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setParam4History(Param4History param4History) {
        this.param4History = param4History;
    }

    public void setParam4Main(Param4Main param4Main) {
        this.param4Main = param4Main;
    }

    public void setParam4PersonInfo(Param4PersonInfo param4PersonInfo) {
        this.param4PersonInfo = param4PersonInfo;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeFloat(aspectRatio);

        dest.writeInt(lastPage);
        dest.writeLong(lastValue);

        // The nested objects are written in the order main, history, person info, which differs
        // from the field declaration order; the constructor reads them in this same order.
        dest.writeParcelable(param4Main, flags);
        dest.writeParcelable(param4History, flags);
        dest.writeParcelable(param4PersonInfo, flags);
    }

    public ZhiVideoDetailParams(Parcel in) {
        uuid = in.readString();
        aspectRatio = in.readFloat();

        lastPage = in.readInt();
        lastValue = in.readLong();

        // Each read passes the nested class's own class loader so the Parcel can find and create
        // that type.
        param4Main = in.readParcelable(Param4Main.class.getClassLoader());
        param4History = in.readParcelable(Param4History.class.getClassLoader());
        param4PersonInfo = in.readParcelable(Param4PersonInfo.class.getClassLoader());
    }

    public static final Creator<ZhiVideoDetailParams> CREATOR = new Creator<ZhiVideoDetailParams>() {
        @Override
        public ZhiVideoDetailParams createFromParcel(Parcel in) {
            return new ZhiVideoDetailParams(in);
        }

        @Override
        public ZhiVideoDetailParams[] newArray(int size) {
            return new ZhiVideoDetailParams[size];
        }
    };
}
