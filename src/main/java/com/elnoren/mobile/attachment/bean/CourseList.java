/*
 * Wraps a list of ForwardCourse items so that the whole list can be parcelled as one object, as
 * ForwardSetting does for its course field. writeTypedList writes the count and then each item,
 * and the Parcel constructor rebuilds the list with ForwardCourse.CREATOR. The element type's own
 * writer and reader therefore decide each item's layout.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CourseList implements Parcelable {

    private List<ForwardCourse> data;

    public List<ForwardCourse> getData() {
        return data;
    }

    public void setData(List<ForwardCourse> data) {
        this.data = data;
    }


    public CourseList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseList> CREATOR = new Creator<CourseList>() {
        @Override
        public CourseList createFromParcel(Parcel in) {
            return new CourseList(in);
        }

        @Override
        public CourseList[] newArray(int size) {
            return new CourseList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(data);
    }

    public CourseList(Parcel in) {
        // A null list, which writeTypedList marks with -1, comes back as null rather than as an
        // empty list.
        this.data = in.createTypedArrayList(ForwardCourse.CREATOR);
    }
}
