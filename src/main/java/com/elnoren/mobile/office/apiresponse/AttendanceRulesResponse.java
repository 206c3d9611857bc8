/*
 * Response wrapper carrying one AttendanceRulesBean as its only parcelled field.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

public class AttendanceRulesResponse extends WiFiBaseResponse
{
    private AttendanceRulesBean data;

    public AttendanceRulesResponse(Parcel in)
    {
        // Matches the single writeParcelable call in writeToParcel, and the class loader lets the
        // nested bean's CREATOR be found.
        data = in.readParcelable(AttendanceRulesBean.class.getClassLoader());
    }

    public static final Creator<AttendanceRulesResponse> CREATOR = new Creator<AttendanceRulesResponse>()
    {
        @Override
        public AttendanceRulesResponse createFromParcel(Parcel in)
        {
            return new AttendanceRulesResponse(in);
        }

        @Override
        public AttendanceRulesResponse[] newArray(int size)
        {
            return new AttendanceRulesResponse[size];
        }
    };

    public AttendanceRulesBean getData()
    {
        return data;
    }

    public void setData(AttendanceRulesBean data)
    {
        this.data = data;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null data is written as a null parcelable and comes back as null when read.
        dest.writeParcelable(data, flags);
    }
}
