/*
 * Wraps a list of SubscribeStatus entries in the common response base so the whole response can be
 * passed as a Parcelable. The base class's fields go first in the parcel and the list follows, so
 * both the constructor and writeToParcel call the superclass before touching data.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Description:是否订阅资源返回response
 */
public class SubscribeStatusResponse extends CloudBaseResponse implements Parcelable {

    private List<SubscribeStatus> data;


    public void setData(List<SubscribeStatus> data) {
        this.data = data;
    }

    public List<SubscribeStatus> getData() {
        return data;
    }

    /**
     * Like UnitCloudSaveResponse, it calls super(in) to read the fields from CloudBaseResponse,
     * then reads the list.
     */
    public SubscribeStatusResponse(Parcel in) {
        super(in);
        // Returns null if a null list was written, so callers of getData must allow for null as
        // well as an empty list.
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
        // Must match the order of reads in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(data);

    }
}
