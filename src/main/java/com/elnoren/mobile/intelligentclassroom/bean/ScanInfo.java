/*
 * Carries the result of a scan: a server name, the scanning device's name and type, and a list of
 * NetInfo entries, all passable as a Parcelable. Two emptiness checks exist: isEmpty looks at the
 * list alone, while isStrictEmpty also requires every text field to be empty.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * 描述：扫描信息
 */
public class ScanInfo implements Parcelable {
    public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel source) {
            return new ScanInfo(source);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };
    /**
     * 服务器名称
     */
    private String name;
    /**
     * 扫码设备名称
     */
    private String devicename;
    /**
     * 扫码设备类型
     */
    private String devicetype;
    /**
     * 网络数据
     */
    private List<NetInfo> data;

    public ScanInfo() {

    }

    public ScanInfo(Parcel in) {
        name = in.readString();
        devicename = in.readString();
        devicetype = in.readString();
        // Pairs with writeTypedList, rebuilding each element through NetInfo's CREATOR; a null
        // list is written as a negative count and read back as null rather than as an empty list.
        data = in.createTypedArrayList(NetInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<NetInfo> getData() {
        return data;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getName() {
        return name;
    }

    /**
     * True for a null list as well as an empty one, so callers need no separate null check.
     */
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    /**
     * 严格判断ScanInfo是否为空
     */
    public boolean isStrictEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so a field that is null or "" counts as
        // empty here.
        return TextUtils.isEmpty(devicename) && TextUtils.isEmpty(devicetype) && TextUtils.isEmpty(name) && isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.devicename);
        dest.writeString(this.devicetype);
        dest.writeTypedList(this.data);
    }
}
