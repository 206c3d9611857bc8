/*
 * Parcelable wrapper for a list of CourseTeacher entries plus a count field. The count is stored
 * as given and is not derived from the list size.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseTeacherData implements Parcelable{

    public List<CourseTeacher> data;
    public int count;


    public CourseTeacherData(Parcel in) {
        // createTypedArrayList rebuilds each entry through CourseTeacher.CREATOR. The list is read
        // before count, matching the order used by writeToParcel.
        data = in.createTypedArrayList(CourseTeacher.CREATOR);
        count = in.readInt();
    }

    public static final Creator<CourseTeacherData> CREATOR = new Creator<CourseTeacherData>() {
        @Override
        public CourseTeacherData createFromParcel(Parcel in) {
            return new CourseTeacherData(in);
        }

        @Override
        public CourseTeacherData[] newArray(int size) {
            return new CourseTeacherData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeInt(count);
    }

}
