/*
 * Wraps one HomeConfig and parcels it as a nested Parcelable. Its only constructor reads from a
 * Parcel, so CREATOR is the way to obtain one.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeInfos implements Parcelable{

    private HomeConfig  homeConfig;

    public HomeConfig getHomeConfig() {
        return homeConfig;
    }

    public void setHomeConfig(HomeConfig homeConfig) {
        this.homeConfig = homeConfig;
    }

    public CodeInfos(Parcel in) {
        // HomeConfig's class loader lets readParcelable resolve the class name that
        // writeParcelable stored. A null homeConfig written there is read back as null.
        this.homeConfig = in.readParcelable(HomeConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes flags through, so the nested object is written with the same flags as this one.
        dest.writeParcelable(homeConfig, flags);
    }

    public static final Creator<CodeInfos> CREATOR = new Creator<CodeInfos>(){

        @Override
        public CodeInfos createFromParcel(Parcel source) {
            return new CodeInfos(source);
        }

        @Override
        public CodeInfos[] newArray(int size) {
            return new CodeInfos[size];
        }
    };
}
