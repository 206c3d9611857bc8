/*
 * One setting made of an open flag, two time strings and an effective-type integer, passed as a
 * Parcelable. The stream order is open, workHourMin, offWorkHourMin, effectiveType, which differs
 * from the declaration order. Any change must follow writeToParcel and the Parcel constructor, not
 * the field list.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FlexiblePunchSetEntity implements Parcelable {
    private int effectiveType;
    private String offWorkHourMin;
    private boolean open;
    private String workHourMin;

    public int getEffectiveType() {
        return effectiveType;
    }

    public String getOffWorkHourMin() {
        return offWorkHourMin;
    }

    public boolean isOpen() {
        return open;
    }

    public String getWorkHourMin() {
        return workHourMin;
    }

    public void setEffectiveType(int effectiveType) {
        this.effectiveType = effectiveType;
    }

    public void setOffWorkHourMin(String offWorkHourMin) {
        this.offWorkHourMin = offWorkHourMin;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setWorkHourMin(String workHourMin) {
        this.workHourMin = workHourMin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0. The constructor treats any nonzero byte as true,
        // so a stray 2 would still read as open.
        dest.writeByte(this.open ? (byte) 1 : (byte) 0);
        dest.writeString(this.workHourMin);
        dest.writeString(this.offWorkHourMin);
        dest.writeInt(this.effectiveType);
    }

    /**
     * Private, so other classes can only get an instance through the Parcel constructor or
     * CREATOR.
     */
    private FlexiblePunchSetEntity() {
    }

    public FlexiblePunchSetEntity(Parcel in) {
        // Reads the byte written first; for example 1 gives true and 0 gives false.
        this.open = in.readByte() != 0;
        this.workHourMin = in.readString();
        this.offWorkHourMin = in.readString();
        this.effectiveType = in.readInt();
    }

    public static final Creator<FlexiblePunchSetEntity> CREATOR = new Creator<FlexiblePunchSetEntity>() {
        @Override
        public FlexiblePunchSetEntity createFromParcel(Parcel source) {
            return new FlexiblePunchSetEntity(source);
        }

        @Override
        public FlexiblePunchSetEntity[] newArray(int size) {
            return new FlexiblePunchSetEntity[size];
        }
    };
}
