/*
 * Describes one screen by name and ip, with a status telling whether casting to it is allowed, a
 * role, and a checked flag for selection. Identity rests on name and ip only: equals and hashCode
 * ignore status, role and the checked flag, so the same screen in another state still matches in
 * sets, maps and list lookups.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 描述：屏幕信息
 */
public class ScreenInfo implements Parcelable {

    /**
     * Values for status: ALLOW_SCREEN is 0 and NOT_ALLOWED_SCREEN is 1, matching the field's own
     * description.
     */
    public static final int ALLOW_SCREEN=0;
    public static final int NOT_ALLOWED_SCREEN=1;
    public static final Creator<ScreenInfo> CREATOR = new Creator<ScreenInfo>() {
        @Override
        public ScreenInfo createFromParcel(Parcel source) {
            return new ScreenInfo(source);
        }

        @Override
        public ScreenInfo[] newArray(int size) {
            return new ScreenInfo[size];
        }
    };
    /**
     * 屏幕名称
     */
    private String pcname = "";
    /**
     * ip地址
     */
    private String ip = "";

    /**
     * 0为允许投屏， 1为不允许投屏
     */
    private int status;

    /**
     * 投屏角色
     */
    private int role;

    /**
     * 屏幕是否选中
     */
    private boolean isChecked;

    public ScreenInfo() {

    }

    public ScreenInfo(Parcel in) {
        this.pcname = in.readString();
        this.ip = in.readString();
        this.status=in.readInt();
        role=in.readInt();
        // The boolean travels as one byte; any non-zero byte reads back as true, matching the 1 or
        // 0 that writeToParcel emits.
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ScreenInfo tmpInfo = (ScreenInfo) obj;
        return pcname.equals(tmpInfo.pcname) && ip.equals(tmpInfo.ip);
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

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal objects always get equal
        // hash codes.
        return Objects.hash(pcname,ip);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Toggling the checked state changes neither equality nor the hash code, so an instance may be
     * toggled while held in a HashSet.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pcname);
        dest.writeString(this.ip);
        dest.writeInt(this.status);
        dest.writeInt(this.role);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
