/*
 * Carries one attendance summary entry (a name plus type, user-count, number and show values) as a
 * mutable Parcelable. Setters fill it in code, and writeToParcel with the Parcel constructor carry
 * it across components.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MSAttendanceBean implements Parcelable {

    public static final Creator<MSAttendanceBean> CREATOR = new Creator<MSAttendanceBean>() {
        @Override
        public MSAttendanceBean createFromParcel(Parcel in) {
            return new MSAttendanceBean(in);
        }

        @Override
        public MSAttendanceBean[] newArray(int size) {
            return new MSAttendanceBean[size];
        }
    };
    private String name;
    private int number;
    private int show;
    private int type;
    private int userCount;

    public MSAttendanceBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getShow() {
        return show;
    }

    public int getType() {
        return type;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, name, userCount, number, show in that order, which differs from the field
        // order. The Parcel constructor reads the same sequence, so a reorder in one method must
        // be copied in the other.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.userCount);
        dest.writeInt(this.number);
        dest.writeInt(this.show);
    }

    /**
     * A name written as null is read back as null, so getName can return null after a round trip.
     */
    public MSAttendanceBean(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.userCount = in.readInt();
        this.number = in.readInt();
        this.show = in.readInt();
    }
}
