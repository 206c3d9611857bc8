/*
 * Parcelable holder for two icon strings, an option string, an int show value and a URL, exposed
 * through plain getters and setters. CREATOR rebuilds instances with the Parcel constructor, which
 * must read in the same order writeToParcel writes.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class RightConfig implements Parcelable {
    private String icon;
    private String enIcon;
    private String option;
    private int show;
    private String url;

    public RightConfig() {
    }

    /**
     * The read order icon, enIcon, option, show, url must stay identical to writeToParcel. Strings
     * written as null come back as null.
     */
    public RightConfig(Parcel in) {
        icon = in.readString();
        enIcon = in.readString();
        option = in.readString();
        show = in.readInt();
        url = in.readString();
    }

    public static final Creator<RightConfig> CREATOR = new Creator<RightConfig>() {
        @Override
        public RightConfig createFromParcel(Parcel in) {
            return new RightConfig(in);
        }

        @Override
        public RightConfig[] newArray(int size) {
            return new RightConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEnIcon() {
        return enIcon;
    }

    public String getIcon() {
        return icon;
    }

    public String getOption() {
        return option;
    }

    public int getShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }

    public void setEnIcon(String enIcon) {
        this.enIcon = enIcon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Appending a new field here needs a matching read at the end of the Parcel constructor, or
     * every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(enIcon);
        dest.writeString(option);
        dest.writeInt(show);
        dest.writeString(url);
    }
}
