/*
 * Holds the one string the privacy-policy section of the app config carries and moves it between
 * components as a Parcel. The Parcel constructor and writeToParcel each handle only agreeVersion,
 * so a new field has to be added to both at the same position.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The privacy-policy part of the app config: the version of the policy the server currently asks
 * users to agree to.
 */
public class AgreeConfig implements Parcelable {
    private String agreeVersion;

    /**
     * Android finds this static field by its name when it rebuilds an AgreeConfig from a Parcel;
     * it hands the Parcel to the Parcel constructor.
     */
    public static final Creator<AgreeConfig> CREATOR = new Creator<AgreeConfig>() {
        @Override
        public AgreeConfig createFromParcel(Parcel source) {
            return new AgreeConfig(source);
        }

        @Override
        public AgreeConfig[] newArray(int size) {
            return new AgreeConfig[size];
        }
    };

    /**
     * Leaves agreeVersion null until setAgreeVersion fills it.
     */
    public AgreeConfig() {
    }

    public AgreeConfig(Parcel in) {
        agreeVersion = in.readString();
    }

    public String getAgreeVersion() {
        return agreeVersion;
    }

    public void setAgreeVersion(String agreeVersion) {
        this.agreeVersion = agreeVersion;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agreeVersion);
    }
}
