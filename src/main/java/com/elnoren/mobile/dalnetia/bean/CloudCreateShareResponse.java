/*
 * Response carrying a FolderShare object on top of CloudBaseResponse, parcelled as the base-class
 * fields followed by that object.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudCreateShareResponse extends CloudBaseResponse {

    private FolderShare data;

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
        // Must stay in this order because the Parcel constructor runs super(in) before it reads
        // data.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CloudCreateShareResponse() {
    }

    public CloudCreateShareResponse(Parcel in) {
        super(in);
        // readParcelable uses FolderShare's class loader to resolve the class named in the parcel,
        // and returns null if null was written.
        this.data = in.readParcelable(FolderShare.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudCreateShareResponse> CREATOR = new Creator<CloudCreateShareResponse>() {
        @Override
        public CloudCreateShareResponse createFromParcel(Parcel source) {
            return new CloudCreateShareResponse(source);
        }

        @Override
        public CloudCreateShareResponse[] newArray(int size) {
            return new CloudCreateShareResponse[size];
        }
    };

}
