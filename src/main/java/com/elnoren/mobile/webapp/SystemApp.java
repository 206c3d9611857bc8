/*
 * Describes one system application entry by title, int icon value and AppType, and makes it
 * Parcelable. The enum travels as its ordinal, with -1 standing for null.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemApp implements Parcelable {

    public enum AppType {SYSTEM_APP_OFFICE, SYSTEM_APP_EMAIL, SYSTEM_APP_CALCULATOR, SYSTEM_APP_BROWSER, SYSTEM_APP_RECORD, SYSTEM_APP_GALLERY, SYSTEM_APP_CAMERA, SYSTEM_APP_SETTING}

    private String title;
    private int icon;
    private AppType appType;

    public SystemApp(String title, int icon, AppType appType) {
        this.title = title;
        this.icon = icon;
        this.appType = appType;
    }


    public SystemApp(Parcel in) {
        title = in.readString();
        icon = in.readInt();
        int tmpAppType = in.readInt();
        // Maps the ordinal back through AppType.values(). Reordering or inserting AppType
        // constants changes which constant a parcelled number decodes to; for example, 1 means
        // SYSTEM_APP_EMAIL only while that constant stays second.
        this.appType = tmpAppType == -1 ? null : AppType.values()[tmpAppType];
    }

    public static final Creator<SystemApp> CREATOR = new Creator<SystemApp>() {
        @Override
        public SystemApp createFromParcel(Parcel in) {
            return new SystemApp(in);
        }

        @Override
        public SystemApp[] newArray(int size) {
            return new SystemApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AppType getAppType() {
        return appType;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
        // Writes -1 for a null appType, so the reader can restore null instead of indexing
        // values().
        dest.writeInt(appType == null ? -1 : appType.ordinal());

    }
}
