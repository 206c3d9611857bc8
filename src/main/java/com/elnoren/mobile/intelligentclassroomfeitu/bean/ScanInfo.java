/*
 * Holds a scanned device's name, device name, device type and a list of NetInfo entries. It offers
 * two emptiness checks and round-trips through a Parcel, with the list handled as a typed list of
 * NetInfo.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.bean;

import com.elnoren.mobile.intelligentclassroom.bean.NetInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ScanInfo implements Parcelable {

    private String name;
    private String devicename;
    private String devicetype;
    private List<NetInfo> data;

    public ScanInfo() {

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
     * Looks only at the NetInfo list: true when it is null or has no items, even if the name
     * fields are set.
     */
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    /**
     * Stricter than isEmpty: every string must be null or empty and the list empty too. Example:
     * name set with no data gives isEmpty true but isStrictEmpty false.
     */
    public boolean isStrictEmpty() {
        return TextUtils.isEmpty(devicename)
                && TextUtils.isEmpty(devicetype)
                && TextUtils.isEmpty(name)
                && isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.devicename);
        dest.writeString(this.devicetype);
        // writeTypedList pairs with createTypedArrayList(NetInfo.CREATOR) in the Parcel
        // constructor. A null list is written as null and read back as null rather than as an
        // empty list.
        dest.writeTypedList(this.data);
    }

    public ScanInfo(Parcel in) {
        this.name = in.readString();
        this.devicename = in.readString();
        this.devicetype = in.readString();
        this.data = in.createTypedArrayList(NetInfo.CREATOR);
    }

    public static final Parcelable.Creator<ScanInfo> CREATOR = new Parcelable.Creator<ScanInfo>() {
        @Override
        public ScanInfo createFromParcel(Parcel source) {
            return new ScanInfo(source);
        }

        @Override
        public ScanInfo[] newArray(int size) {
            return new ScanInfo[size];
        }
    };
}
