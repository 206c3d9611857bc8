/*
 * Extends the base response with one DalneTiaFile1 field and keeps it parcelable. writeToParcel
 * lets the parent write its fields first and then appends data, and the Parcel constructor calls
 * super(in) before reading data, so both must keep that order.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;

/**
 * Response returned for an upload, carrying the resulting DalneTiaFile1.
 */
public class CloudUploadResponse extends CloudBaseResponse {
    private DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public CloudUploadResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudUploadResponse(Parcel in) {
        super(in);
        // A null data is written by writeParcelable as a null marker and read back here as null.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    public static final Creator<CloudUploadResponse> CREATOR = new Creator<CloudUploadResponse>() {
        @Override
        public CloudUploadResponse createFromParcel(Parcel source) {
            return new CloudUploadResponse(source);
        }

        @Override
        public CloudUploadResponse[] newArray(int size) {
            return new CloudUploadResponse[size];
        }
    };
}
