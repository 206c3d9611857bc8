/*
 * Describes one screen entry by its PC name, IP, status, role and a selection flag, and can carry
 * an attached DeviceInfo. Identity is defined by name plus IP. Collections such as HashSet or
 * List.contains therefore treat two entries with the same name and IP as one, whatever their
 * status or check state. The parcel form holds the five plain fields.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavel.mobile.bean.DeviceInfo;

import java.util.Objects;

public class FeituScreenInfo implements Parcelable {

    public static final int ALLOW_SCREEN = 0;
    public static final int NOT_ALLOWED_SCREEN = 1;

    private DeviceInfo deviceInfo;

    /**
     * These start as empty strings rather than null, so equals and hashCode work on a freshly
     * built instance before the setters are called.
     */
    private String pcname = "";
    private String ip = "";
    private int status;
    private int role;
    private boolean isChecked;//判断是否勾选

    public FeituScreenInfo() {

    }

    /**
     * Compares only pcname and ip. Status, role, isChecked and deviceInfo are ignored, so toggling
     * the check box does not change equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeituScreenInfo feituScreen = (FeituScreenInfo) o;
        return pcname.equals(feituScreen.pcname) &&
                ip.equals(feituScreen.ip);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getIp() {
        return ip;
    }

    public String getPcname() {
        return pcname;
    }

    public int getRole() {
        return role;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Hashes the same two fields equals compares, which keeps equal objects in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(pcname, ip);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPcname(String pcname) {
        this.pcname = pcname;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five fields are written: two strings, two ints, then isChecked as one byte (1 or 0).
     * deviceInfo is not part of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pcname);
        dest.writeString(this.ip);
        dest.writeInt(this.status);
        dest.writeInt(this.role);
        dest.writeByte((byte) (this.isChecked ? 1 : 0));
    }

    /**
     * Reads in the write order. Any non-zero byte becomes true. deviceInfo stays null on an
     * instance rebuilt this way.
     */
    public FeituScreenInfo(Parcel in) {
        this.pcname = in.readString();
        this.ip = in.readString();
        this.status = in.readInt();
        this.role = in.readInt();
        this.isChecked = in.readByte() != 0;
    }

    public static final Creator<FeituScreenInfo> CREATOR = new Creator<FeituScreenInfo>() {
        @Override
        public FeituScreenInfo createFromParcel(Parcel source) {
            return new FeituScreenInfo(source);
        }

        @Override
        public FeituScreenInfo[] newArray(int size) {
            return new FeituScreenInfo[size];
        }
    };
}
