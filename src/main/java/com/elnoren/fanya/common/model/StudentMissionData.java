/*
 * Parcelable holder pairing one mission group with its child missions and an extra string.
 * writeToParcel and the Parcel constructor move the three fields in the same order: group, list,
 * ext.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StudentMissionData implements Parcelable {

    private StudentMissionGroup group;
    private List<StudentMission> childList;
    private String ext;


    public static final Creator<StudentMissionData> CREATOR = new Creator<StudentMissionData>() {
        @Override
        public StudentMissionData createFromParcel(Parcel in) {
            return new StudentMissionData(in);
        }

        @Override
        public StudentMissionData[] newArray(int size) {
            return new StudentMissionData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<StudentMission> getChildList() {
        return childList;
    }

    public String getExt() {
        return ext;
    }

    public StudentMissionGroup getGroup() {
        return group;
    }

    public void setChildList(List<StudentMission> childList) {
        this.childList = childList;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setGroup(StudentMissionGroup group) {
        this.group = group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor must read in exactly this order; reordering either side hands values to
        // the wrong fields.
        dest.writeParcelable(this.group, flags);
        dest.writeTypedList(childList);
        dest.writeString(ext);
    }

    public StudentMissionData() {
    }

    public StudentMissionData(Parcel in) {
        // The group's class loader lets readParcelable find the concrete class that
        // writeParcelable recorded.
        this.group = in.readParcelable(StudentMissionGroup.class
                .getClassLoader());
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.childList = in.createTypedArrayList(StudentMission.CREATOR);
        ext = in.readString();
    }
}
