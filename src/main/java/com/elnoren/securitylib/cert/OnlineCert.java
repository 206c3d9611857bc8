/*
 * Holds an online certificate's expiry text, MD5, URL and numeric version as a bean that can
 * travel in a Parcel.
 */
package com.elnoren.securitylib.cert;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 在线拉取证书的获取信息
 */
public class OnlineCert implements Parcelable {
    public static final Parcelable.Creator<OnlineCert> CREATOR = new Parcelable.Creator<OnlineCert>() {
        @Override
        public OnlineCert createFromParcel(Parcel source) {
            return new OnlineCert(source);
        }

        @Override
        public OnlineCert[] newArray(int size) {
            return new OnlineCert[size];
        }
    };
    private String certificateExpireTime;
    private String certificateMd5;
    private String certificateUrl;
    private long certificateVersion;
    /**
     * Leaves the three strings null and the version 0 until the setters fill them.
     */
    public OnlineCert(){}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCertificateExpireTime() {
        return certificateExpireTime;
    }

    public String getCertificateMd5() {
        return certificateMd5;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    public long getCertificateVersion() {
        return certificateVersion;
    }

    public void setCertificateExpireTime(String certificateExpireTime) {
        this.certificateExpireTime = certificateExpireTime;
    }

    public void setCertificateMd5(String certificateMd5) {
        this.certificateMd5 = certificateMd5;
    }

    public void setCertificateUrl(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public void setCertificateVersion(long certificateVersion) {
        this.certificateVersion = certificateVersion;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Writes the version first, then expiry, URL and MD5; Parcel fields carry no names, so the
        // Parcel constructor must read them in exactly this order.
        dest.writeLong(this.certificateVersion);
        dest.writeString(this.certificateExpireTime);
        dest.writeString(this.certificateUrl);
        dest.writeString(this.certificateMd5);
    }

    /**
     * Reads the fields back in writeToParcel order; a string written as null reads back as null.
     */
    public OnlineCert(Parcel in) {
        this.certificateVersion = in.readLong();
        this.certificateExpireTime = in.readString();
        this.certificateUrl = in.readString();
        this.certificateMd5 = in.readString();
    }
}
