/*
 * Holds one weekday choice with a display name, an int select flag and a weekFlag value, and
 * parcels them in the order name, select, weekFlag. The parcel constructor must read in that same
 * order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WeekBean implements Parcelable {
    private String name;
    private int select;
    private int weekFlag;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getWeekFlag() {
        return weekFlag;
    }

    public void setWeekFlag(int weekFlag) {
        this.weekFlag = weekFlag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.select);
        dest.writeInt(this.weekFlag);
    }

    public WeekBean() {
    }

    public WeekBean(Parcel in) {
        this.name = in.readString();
        this.select = in.readInt();
        this.weekFlag = in.readInt();
    }

    public static final Parcelable.Creator<WeekBean> CREATOR = new Parcelable.Creator<WeekBean>() {
        @Override
        public WeekBean createFromParcel(Parcel source) {
            return new WeekBean(source);
        }

        @Override
        public WeekBean[] newArray(int size) {
            return new WeekBean[size];
        }
    };
}
