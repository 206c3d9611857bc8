/*
 * Wraps a room status response, shaped like the JSON in the class comment, as a result code, a
 * message and a list of LiveStatus entries, and passes it between components through Parcels.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 直播间状态返回
 *          {
 *              "result": 1,
 *              "msg": "",
 *              "data": [
 *                  {
 *                      "ifreview":数据值,
 *                      "vdoid":"数据值",
 *                      "reviewCount":数据值,
 *                      "livestatus":数据值,
 *                      "streamName":"数据值",
 *                      "liveId":"数据值"
 *                  }...
 *                  ]
 *          }
 */
public class LiveStatusResult implements Parcelable {

    private int result;
    /**
     * Backs getMessage and setMessage; the field name follows the "msg" key of the response.
     */
    private String msg;
    private List<LiveStatus> data;

    public List<LiveStatus> getData() {
        return data;
    }

    public void setData(List<LiveStatus> data) {
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return msg;
    }

    public void setMessage(String message) {
        this.msg = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        // writeTypedList writes the list size, or -1 for a null list, then each entry through
        // LiveStatus.writeToParcel; createTypedArrayList in the constructor reads that back, so a
        // null list stays null.
        dest.writeTypedList(this.data);
    }

    public LiveStatusResult() {
    }

    public LiveStatusResult(Parcel in) {
        // Fields are read in the order they are written: result, msg, then the list.
        this.result = in.readInt();
        this.msg = in.readString();
        this.data = in.createTypedArrayList(LiveStatus.CREATOR);
    }

    public static final Parcelable.Creator<LiveStatusResult> CREATOR = new Parcelable.Creator<LiveStatusResult>() {
        @Override
        public LiveStatusResult createFromParcel(Parcel in) {
            return new LiveStatusResult(in);
        }

        @Override
        public LiveStatusResult[] newArray(int size) {
            return new LiveStatusResult[size];
        }
    };
}
