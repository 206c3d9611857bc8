package com.elnoren.mobile.vr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hotspot area of a panorama picture: where it sits (coord, "x,y" on the picture), its icon,
 * what a click on it does (action "1" opens a page, "2" switches the picture) and the config the
 * action uses. The id is given when the pictures are loaded.
 */
public class AreaData implements Parcelable {

    private int id;

    private String coord;

    private String icon;

    private String action;

    private Config config;

    public int getId() {
        return id;
    }

    public String getCoord() {
        return coord;
    }

    public String getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }

    public Config getConfig() {
        return config;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.coord);
        dest.writeString(this.icon);
        dest.writeString(this.action);
        dest.writeParcelable(this.config, flags);
    }

    public AreaData() {
    }

    public AreaData(Parcel in) {
        this.id = in.readInt();
        this.coord = in.readString();
        this.icon = in.readString();
        this.action = in.readString();
        this.config = in.readParcelable(Config.class.getClassLoader());
    }

    public static final Creator<AreaData> CREATOR = new Creator<AreaData>() {
        @Override
        public AreaData createFromParcel(Parcel source) {
            return new AreaData(source);
        }

        @Override
        public AreaData[] newArray(int size) {
            return new AreaData[size];
        }
    };
}
