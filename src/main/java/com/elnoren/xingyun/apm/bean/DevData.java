/*
 * Parcelable device description holding a device id, app id, OS string, device model text and root
 * flag; writeToParcel and DevData(Parcel) move the five fields in one fixed order, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.elnoren.xingyun.apm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DevData implements Parcelable {

    /**
     * 设备唯一id
     */
    private String did;

    /**
     * 应用id
     */
    private int aid;

    /**
     * 设备操作系统类型/版本
     */
    private String os;

    /**
     * 描述设备
     */
    private String dm;

    /**
     * 是否root
     */
    private int isRoot;

    @Override
    public int describeContents() {
        return 0;
    }


    public int getAid() {
        return aid;
    }

    public String getDid() {
        return did;
    }

    public String getDm() {
        return dm;
    }


    /**
     * isRoot is an int rather than a boolean, and any value passes through unchanged; nothing here
     * restricts it to 0 or 1.
     */
    public int getIsRoot() {
        return isRoot;
    }

    public String getOs() {
        return os;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public void setOs(String os) {
        this.os = os;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order did, aid, os, dm, isRoot must match DevData(Parcel) exactly, since Parcel
        // values carry no names and a mismatch shifts every later read.
        dest.writeString(this.did);
        dest.writeInt(this.aid);
        dest.writeString(this.os);
        dest.writeString(this.dm);
        dest.writeInt(this.isRoot);
    }

    public DevData() {
    }

    public DevData(Parcel in) {
        this.did = in.readString();
        this.aid = in.readInt();
        this.os = in.readString();
        this.dm = in.readString();
        this.isRoot = in.readInt();
    }

    public static final Creator<DevData> CREATOR = new Creator<DevData>() {
        @Override
        public DevData createFromParcel(Parcel source) {
            return new DevData(source);
        }

        @Override
        public DevData[] newArray(int size) {
            return new DevData[size];
        }
    };
}
