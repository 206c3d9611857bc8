/*
 * Carries a mission group's int id and name between Android components as a Parcelable, with a
 * no-argument constructor and setters for filling it field by field.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of a student's course missions (an entry of the mission list's "groupList"); missions
 * name their group by its id.
 */
public class StudentMissionGroup implements Parcelable {

    private int id;
    private String name;

    public StudentMissionGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then name; the Parcel constructor must read in this same order or the fields
        // come back wrong.
        dest.writeInt(id);
        dest.writeString(name);
    }

    protected StudentMissionGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    /**
     * Lets Parcel rebuild groups, and arrays of them, when they are read from an intent or bundle.
     */
    public static final Creator<StudentMissionGroup> CREATOR = new Creator<StudentMissionGroup>() {
        @Override
        public StudentMissionGroup createFromParcel(Parcel in) {
            return new StudentMissionGroup(in);
        }

        @Override
        public StudentMissionGroup[] newArray(int size) {
            return new StudentMissionGroup[size];
        }
    };
}
