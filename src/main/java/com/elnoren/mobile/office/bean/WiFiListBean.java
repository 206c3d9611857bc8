/*
 * Wraps a list of WiFiBean so the whole list travels as one Parcelable. writeTypedList and
 * createTypedArrayList work through WiFiBean.CREATOR, so no class names go into the parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WiFiListBean implements Parcelable {
    private List<WiFiBean> wifiList;

    public List<WiFiBean> getWifiList() {
        return wifiList;
    }

    public void setWifiList(List<WiFiBean> wifiList) {
        this.wifiList = wifiList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker, and createTypedArrayList then returns null
        // rather than an empty list.
        dest.writeTypedList(this.wifiList);
    }

    public WiFiListBean() {
    }

    public WiFiListBean(Parcel in) {
        this.wifiList = in.createTypedArrayList(WiFiBean.CREATOR);
    }

    public static final Parcelable.Creator<WiFiListBean> CREATOR = new Parcelable.Creator<WiFiListBean>() {
        @Override
        public WiFiListBean createFromParcel(Parcel source) {
            return new WiFiListBean(source);
        }

        @Override
        public WiFiListBean[] newArray(int size) {
            return new WiFiListBean[size];
        }
    };
}
