package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description:是否订阅资源返回response
 */
public class SubscribeStatusResponse extends CloudBaseResponse implements Parcelable {

    /**
     * Stays null when no data is set. The typed-list calls below carry that null through the
     * parcel.
     */
    private List<SubscribeStatus> data;


    public void setData(List<SubscribeStatus> data) {
        this.data = data;
    }

    public List<SubscribeStatus> getData() {
        return data;
    }

    /**
     * Reads only the list. Unlike UnitCloudSaveResponse, it neither calls super(in) nor writes
     * super's fields, so any fields from CloudBaseResponse are not parcelled here.
     */
    public SubscribeStatusResponse(Parcel in) {
        data = in.createTypedArrayList(SubscribeStatus.CREATOR);
    }

    public static final Creator<SubscribeStatusResponse> CREATOR = new Creator<SubscribeStatusResponse>() {
        @Override
        public SubscribeStatusResponse createFromParcel(Parcel in) {
            return new SubscribeStatusResponse(in);
        }

        @Override
        public SubscribeStatusResponse[] newArray(int size) {
            return new SubscribeStatusResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay the only write, matching the single read in the constructor.
        dest.writeTypedList(data);

    }
}
