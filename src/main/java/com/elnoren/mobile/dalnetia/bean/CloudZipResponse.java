/*
 * Adds a DalneTiaFile1 and an int code to the base response and keeps them parcelable: the
 * parent's fields are written and read first, then data, then code. code has no setter, so in this
 * class only the Parcel constructor assigns it and a new instance reports 0.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;

/**
 * Response for a zip request, carrying the resulting DalneTiaFile1.
 */
public class CloudZipResponse extends CloudBaseResponse {

    private DalneTiaFile1 data;

    // 1: the archive is still being built, 2: it is ready (data holds it)
    private int code;

    public int getCode() {
        return code;
    }

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public CloudZipResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
        // code is written after data, and the constructor reads it after data for the same reason.
        dest.writeInt(this.code);
    }

    public CloudZipResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.code = in.readInt();
    }

    public static final Creator<CloudZipResponse> CREATOR = new Creator<CloudZipResponse>() {
        @Override
        public CloudZipResponse createFromParcel(Parcel source) {
            return new CloudZipResponse(source);
        }

        @Override
        public CloudZipResponse[] newArray(int size) {
            return new CloudZipResponse[size];
        }
    };
}
