/*
 * Carries an app download entry (title, download URL, icon, type and description) between Android
 * components through Parcel. The writer and the Parcel constructor must handle the five values in
 * the same order, because a Parcel stores no field names.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppDownLoadObj implements Parcelable {
    /**
     * These are the values expected in appType; a new instance holds 0, which equals
     * APP_TYPE_DEBUG until setAppType is called.
     */
    public static final int APP_TYPE_DEBUG = 0;
    public static final int APP_TYPE_REL = 1;

    private String appTitle;
    private String downloadUrl;
    private String appIcon;
    private int appType;
    private String description;

    public AppDownLoadObj() {
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public int getAppType() {
        return appType;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes title, URL, icon, type and description in that order, so a new field must be added at
     * the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(appTitle);
        parcel.writeString(downloadUrl);
        parcel.writeString(appIcon);
        parcel.writeInt(appType);
        parcel.writeString(description);
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<AppDownLoadObj> CREATOR = new Parcelable.Creator<AppDownLoadObj>() {
        @Override
        public AppDownLoadObj createFromParcel(Parcel source) {
            return new AppDownLoadObj(source);
        }

        @Override
        public AppDownLoadObj[] newArray(int size) {
            return new AppDownLoadObj[size];
        }
    };

    public AppDownLoadObj(Parcel parcel) {
        appTitle = parcel.readString();
        downloadUrl = parcel.readString();
        appIcon = parcel.readString();
        appType = parcel.readInt();
        description = parcel.readString();
    }
}
