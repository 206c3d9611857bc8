/*
 * Adds a list of CoursePrepareDescription entries to a shared base response and carries both
 * through a Parcel. The base part is written and read first through super, then the typed list
 * follows.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

import java.util.List;

public class CoursePrepareResponse extends CourseBaseResponse {

    private List<CoursePrepareDescription> data;

    public CoursePrepareResponse() {
    }

    public List<CoursePrepareDescription> getData() {
        return data;
    }

    public void setData(List<CoursePrepareDescription> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come before the list, because the Parcel constructor calls
        // super(in) before it reads data.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.data);
    }

    public CoursePrepareResponse(Parcel in) {
        super(in);
        // A null list written by writeTypedList comes back as null, and an empty list comes back
        // as an empty ArrayList.
        this.data = in.createTypedArrayList(CoursePrepareDescription.CREATOR);
    }

    public static final Parcelable.Creator<CoursePrepareResponse> CREATOR = new Parcelable.Creator<CoursePrepareResponse>() {
        @Override
        public CoursePrepareResponse createFromParcel(Parcel source) {
            return new CoursePrepareResponse(source);
        }

        @Override
        public CoursePrepareResponse[] newArray(int size) {
            return new CoursePrepareResponse[size];
        }
    };
}
