/*
 * Parcelable pair of a type string and an int data value; writeToParcel and
 * ApmCheckResponse(Parcel) move both fields in the same order, and CREATOR lets Android rebuild
 * instances from a Parcel.
 */
package com.elnoren.xingyun.apm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ApmCheckResponse implements Parcelable {

    /**
     * Both fields are public as well as behind accessors, and they start as null and 0 until set.
     */
    public String type;
    public int data;


    @Override
    public int describeContents() {
        return 0;
    }

    //获取采样阈值
    public int getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(int data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing type before data must match the read order in ApmCheckResponse(Parcel); swapping
        // either side misreads the parcel.
        dest.writeString(this.type);
        dest.writeInt(this.data);
    }

    public ApmCheckResponse() {
    }

    public ApmCheckResponse(Parcel in) {
        this.type = in.readString();
        this.data = in.readInt();
    }

    public static final Creator<ApmCheckResponse> CREATOR = new Creator<ApmCheckResponse>() {
        @Override
        public ApmCheckResponse createFromParcel(Parcel source) {
            return new ApmCheckResponse(source);
        }

        @Override
        public ApmCheckResponse[] newArray(int size) {
            return new ApmCheckResponse[size];
        }
    };
}
