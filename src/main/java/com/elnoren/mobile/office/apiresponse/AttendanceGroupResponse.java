/*
 * Response wrapper holding a list of AttendanceRules. The list is parcelled as a typed list and
 * rebuilt through the CREATOR below.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.AttendanceRules;

import java.util.List;

public class AttendanceGroupResponse extends WiFiBaseResponse
{
    private List<AttendanceRules> data;

    public AttendanceGroupResponse(Parcel in)
    {
        // Only the data list is read here, and this read must stay in step with the single
        // writeTypedList call in writeToParcel.
        data = in.createTypedArrayList(AttendanceRules.CREATOR);
    }

    public static final Creator<AttendanceGroupResponse> CREATOR = new Creator<AttendanceGroupResponse>()
    {
        @Override
        public AttendanceGroupResponse createFromParcel(Parcel in)
        {
            return new AttendanceGroupResponse(in);
        }

        @Override
        public AttendanceGroupResponse[] newArray(int size)
        {
            return new AttendanceGroupResponse[size];
        }
    };

    public List<AttendanceRules> getData()
    {
        return data;
    }

    public void setData(List<AttendanceRules> data)
    {
        this.data = data;
    }

    @Override
    public int describeContents()
    {
        // Zero because no file descriptors are placed in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeTypedList(data);
    }
}
