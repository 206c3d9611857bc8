/*
 * Holds a button's name, type and URL and can be passed through a Parcel. The class has no
 * setters: here only the Parcel constructor assigns the fields, and the getters expose them.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonEntity implements Parcelable {

    private String buttonName;
    private String buttonType;
    private String buttonUrl;

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is name, type, URL, and the Parcel constructor must read in that same
        // order; swapping either side swaps the values.
        dest.writeString(this.buttonName);
        dest.writeString(this.buttonType);
        dest.writeString(this.buttonUrl);
    }

    public ButtonEntity() {
    }

    public ButtonEntity(Parcel in) {
        this.buttonName = in.readString();
        this.buttonType = in.readString();
        this.buttonUrl = in.readString();
    }

    /**
     * Parcel uses this creator to rebuild instances, and the creator delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ButtonEntity> CREATOR = new Parcelable.Creator<ButtonEntity>() {
        @Override
        public ButtonEntity createFromParcel(Parcel source) {
            return new ButtonEntity(source);
        }

        @Override
        public ButtonEntity[] newArray(int size) {
            return new ButtonEntity[size];
        }
    };
}
