/*
 * Pairs an int fid with a nested AllowConfig and an int showAllDept, and copies them through an
 * Android Parcel. writeToParcel writes fid, then the AllowConfig as a nested parcelable, then
 * showAllDept. The Parcel constructor reads them in that same order.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SecondAuths implements Parcelable {
    private int fid;
    private AllowConfig allowConfig;
    private int showAllDept;

    public SecondAuths(Parcel in) {
        this.fid = in.readInt();
        // Passing AllowConfig's class loader lets the Parcel find its CREATOR; a null allowConfig
        // written by writeParcelable is read back as null.
        this.allowConfig = in.readParcelable(AllowConfig.class.getClassLoader());
        this.showAllDept = in.readInt();
    }

    public AllowConfig getAllowConfig() {
        return allowConfig;
    }

    public int getFid() {
        return fid;
    }

    public int getShowAllDept() {
        return showAllDept;
    }

    public void setAllowConfig(AllowConfig allowConfig) {
        this.allowConfig = allowConfig;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setShowAllDept(int showAllDept) {
        this.showAllDept = showAllDept;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeParcelable(this.allowConfig, flags);
        dest.writeInt(this.showAllDept);
    }

    public static final Parcelable.Creator<SecondAuths> CREATOR = new Parcelable.Creator<SecondAuths>() {
        @Override
        public SecondAuths createFromParcel(Parcel source) {
            return new SecondAuths(source);
        }

        @Override
        public SecondAuths[] newArray(int size) {
            return new SecondAuths[size];
        }
    };
}
