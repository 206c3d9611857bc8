/*
 * A Parcelable holder for a single name string, written by writeToParcel and rebuilt by CREATOR.
 */
package com.gartetor.to;

import android.os.Parcel;
import android.os.Parcelable;

/** The unit of a department. */
public class DeptUnit implements Parcelable {
    private String name;

    public DeptUnit() {
    }

    /**
     * Reads name with readString to match writeString in writeToParcel, so a null name comes back
     * as null.
     */
    protected DeptUnit(Parcel in) {
        name = in.readString();
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<DeptUnit> CREATOR = new Creator<DeptUnit>() {
        @Override
        public DeptUnit createFromParcel(Parcel in) { return new DeptUnit(in); }

        @Override
        public DeptUnit[] newArray(int size) { return new DeptUnit[size]; }
    };
}
