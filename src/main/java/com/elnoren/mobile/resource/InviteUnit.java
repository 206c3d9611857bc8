/*
 * Holds a display name, dwcode, web URL and several int and boolean flags as a Parcelable so they
 * can travel in Bundles and Intents. No equals or hashCode is defined, so instances compare by
 * identity.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteUnit implements Parcelable {
    private String displayname;
    private String dwcode;
    private String weburl;
    private int isActive; // 是否活跃
    private int canDel;
    /**
     * Parcel carries this flag as an int, 1 for true and 0 for false.
     */
    private boolean placeholder;

    private int isshowcode;

    public InviteUnit() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCanDel() {
        return canDel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public String getWeburl() {
        return weburl;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayname);
        dest.writeString(this.dwcode);
        dest.writeString(this.weburl);
        dest.writeInt(this.isActive);
        dest.writeInt(this.canDel);
        dest.writeInt(this.placeholder ? 1 : 0);
        dest.writeInt(this.isshowcode);
    }

    public InviteUnit(Parcel in) {
        this.displayname = in.readString();
        this.dwcode = in.readString();
        this.weburl = in.readString();
        this.isActive = in.readInt();
        this.canDel = in.readInt();
        // Any nonzero int reads back as true, so the 1 or 0 written above round-trips.
        this.placeholder = in.readInt() != 0;
        this.isshowcode = in.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild InviteUnit objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<InviteUnit> CREATOR = new Parcelable.Creator<InviteUnit>() {
        @Override
        public InviteUnit createFromParcel(Parcel source) {
            return new InviteUnit(source);
        }

        @Override
        public InviteUnit[] newArray(int size) {
            return new InviteUnit[size];
        }
    };
}
