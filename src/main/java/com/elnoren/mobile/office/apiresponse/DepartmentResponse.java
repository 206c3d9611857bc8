/*
 * Carries a server reply made of a message, an integer result code and a DepartmentEntity payload,
 * and makes it Parcelable so it can be passed between Android components. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them (message, result, payload), so
 * changing the order on one side requires the same change on the other.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.DepartmentEntity;

public class DepartmentResponse implements Parcelable {

    private String msg;
    private int result;
    private DepartmentEntity data;

    public DepartmentResponse(Parcel in) {
        msg = in.readString();
        result = in.readInt();
        // The payload is read with DepartmentEntity's class loader so the nested Parcelable can be
        // rebuilt; a null payload written by writeParcelable comes back as null here.
        data = in.readParcelable(DepartmentEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: when no payload was set or parcelled, an empty DepartmentEntity is
     * created on first call and kept.
     */
    public DepartmentEntity getData() {
        if (data == null) {
            data = new DepartmentEntity();
        }
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(DepartmentEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeInt(result);
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<DepartmentResponse> CREATOR = new Parcelable.Creator<DepartmentResponse>() {
        @Override
        public DepartmentResponse createFromParcel(Parcel in) {
            return new DepartmentResponse(in);
        }

        @Override
        public DepartmentResponse[] newArray(int size) {
            return new DepartmentResponse[size];
        }
    };
}
