/*
 * Wraps one FolderShare as the data of a CloudBaseResponse and moves it through a Parcel. The base
 * class fields go first and the share follows, in the same order on the write and read sides.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;

public class CloudFolderShareResponse extends CloudBaseResponse {

    private FolderShare data;

    public CloudFolderShareResponse() {
    }

    public FolderShare getData() {
        return data;
    }

    public void setData(FolderShare data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its own fields first. The Parcel constructor calls super(in) to
        // consume them before reading data, so both methods must keep the base part ahead of the
        // share.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudFolderShareResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(FolderShare.class.getClassLoader());
    }

    public static final Creator<CloudFolderShareResponse> CREATOR = new Creator<CloudFolderShareResponse>() {
        @Override
        public CloudFolderShareResponse createFromParcel(Parcel source) {
            return new CloudFolderShareResponse(source);
        }

        @Override
        public CloudFolderShareResponse[] newArray(int size) {
            return new CloudFolderShareResponse[size];
        }
    };
}
