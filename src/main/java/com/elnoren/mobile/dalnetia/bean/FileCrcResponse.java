/*
 * Adds a boolean exist flag and a CloudObject to the base response and keeps them parcelable. The
 * parent's fields are written and read first, then exist as a byte, then data, and both methods
 * must keep that order.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.CloudObject;

public class FileCrcResponse extends CloudBaseResponse implements Parcelable {

    private boolean exist;
    private CloudObject data;

    public CloudObject getData() {
        return data;
    }

    public void setData(CloudObject data) {
        this.data = data;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // exist is written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public FileCrcResponse() {
    }

    public FileCrcResponse(Parcel in) {
        super(in);
        this.exist = in.readByte() != 0;
        // CloudObject's class loader lets readParcelable find its CREATOR; a null data comes back
        // null.
        this.data = in.readParcelable(CloudObject.class.getClassLoader());
    }

    public static final Creator<FileCrcResponse> CREATOR = new Creator<FileCrcResponse>() {
        @Override
        public FileCrcResponse createFromParcel(Parcel source) {
            return new FileCrcResponse(source);
        }

        @Override
        public FileCrcResponse[] newArray(int size) {
            return new FileCrcResponse[size];
        }
    };
}
