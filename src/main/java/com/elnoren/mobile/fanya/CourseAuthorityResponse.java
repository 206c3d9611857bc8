/*
 * Adds a list of AuthoritySetting entries to the fields of its base class and parcels both.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.coursebean.CourseBaseResponse;

import java.util.List;

/**
 * 课程权限response
 */

public class CourseAuthorityResponse extends CourseBaseResponse implements Parcelable {

    private List<AuthoritySetting> data;

    /**
     * The base class reads its part first through super(in), then the list is read. writeToParcel
     * writes in that same order.
     */
    public CourseAuthorityResponse(Parcel in) {
        super(in);
        data = in.createTypedArrayList(AuthoritySetting.CREATOR);
    }

    public static final Creator<CourseAuthorityResponse> CREATOR = new Creator<CourseAuthorityResponse>() {
        @Override
        public CourseAuthorityResponse createFromParcel(Parcel in) {
            return new CourseAuthorityResponse(in);
        }

        @Override
        public CourseAuthorityResponse[] newArray(int size) {
            return new CourseAuthorityResponse[size];
        }
    };

    public List<AuthoritySetting> getData() {
        return data;
    }

    public void setData(List<AuthoritySetting> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null data list is written as a marker, and createTypedArrayList reads that marker back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(data);
    }
}
