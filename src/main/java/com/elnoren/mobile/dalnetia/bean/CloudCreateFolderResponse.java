/*
 * Response to a folder-creation request. It adds the created DalneTiaFile1 to CloudBaseResponse
 * and parcels it after the base-class fields.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 创建文件夹返回结果
 */
public class CloudCreateFolderResponse extends CloudBaseResponse {
    private DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public CloudCreateFolderResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields go first and then data, matching the Parcel constructor, which calls
        // super(in) before it reads data.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudCreateFolderResponse(Parcel in) {
        super(in);
        // If data was null when written, it reads back as null here.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudCreateFolderResponse> CREATOR = new Creator<CloudCreateFolderResponse>() {
        @Override
        public CloudCreateFolderResponse createFromParcel(Parcel source) {
            return new CloudCreateFolderResponse(source);
        }

        @Override
        public CloudCreateFolderResponse[] newArray(int size) {
            return new CloudCreateFolderResponse[size];
        }
    };
}
