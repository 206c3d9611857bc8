/*
 * Holds one permission option shown to the user: a title, the option value to grant and a checked
 * flag, parcelled in the order title, options, checked. The no-arg constructor leaves checked
 * false and both strings null; the three-argument constructor sets all fields at once.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权限设置项
 */
public class AuthSetting implements Parcelable {
    /**
     * 权限标题
     */
    private String title;
    /**
     * 要给用户设置的权限项
     */
    private String options;
    /**
     * 该项是否被选中
     */
    private boolean checked = false;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AuthSetting(String title, String options, boolean checked) {
        this.title = title;
        this.options = options;
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the same three values in this order; checked travels as one
        // byte, 1 or 0.
        dest.writeString(this.title);
        dest.writeString(this.options);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    public AuthSetting() {
    }

    public AuthSetting(Parcel in) {
        this.title = in.readString();
        this.options = in.readString();
        // Any non-zero byte reads back as true.
        this.checked = in.readByte() != 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so its read order has to match
     * writeToParcel.
     */
    public static final Parcelable.Creator<AuthSetting> CREATOR = new Creator<AuthSetting>() {
        @Override
        public AuthSetting createFromParcel(Parcel source) {
            return new AuthSetting(source);
        }

        @Override
        public AuthSetting[] newArray(int size) {
            return new AuthSetting[size];
        }
    };
}
