/*
 * Parcels an object that holds no fields: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a trip through CREATOR always gives a new, empty instance.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person of a course teacher (CourseTeacher.person).
 */
public class TeacherPerson implements Parcelable {

    public TeacherPerson() {
    }

    protected TeacherPerson(Parcel in) {
    }

    public static final Creator<TeacherPerson> CREATOR = new Creator<TeacherPerson>() {
        @Override
        public TeacherPerson createFromParcel(Parcel in) {
            return new TeacherPerson(in);
        }

        @Override
        public TeacherPerson[] newArray(int size) {
            return new TeacherPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the constructor that reads nothing; a new field needs a write here
     * and a read there, in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
