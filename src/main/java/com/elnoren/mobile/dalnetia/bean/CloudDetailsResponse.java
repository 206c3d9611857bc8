/*
 * Carries the details of one cloud item: the item itself, a URL, a preview URL tied to an object
 * id and a preview mode. The class moves these through a Parcel. The Parcel constructor reads the
 * four fields in exactly the order writeToParcel writes them, so moving a field on one side only
 * shifts every value after it.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudDetailsResponse extends CloudBaseResponse implements Parcelable {
    private DalneTiaFile1 data;

    private String url;

    private String objectIdPreviewUrl;

    /**
     * The -1 initialiser runs before the Parcel constructor body, which then replaces it with
     * whatever int was parcelled.
     */
    private int previewMode = -1;

    public DalneTiaFile1 getData() {
        return data;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public CloudDetailsResponse(Parcel in) {
        // readParcelable uses DalneTiaFile1's class loader to resolve the class name that
        // writeParcelable stored ahead of the item. A null data that was written comes back as
        // null.
        data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        url = in.readString();
        objectIdPreviewUrl = in.readString();
        previewMode = in.readInt();
    }

    public String getObjectIdPreviewUrl() {
        return objectIdPreviewUrl;
    }

    public void setObjectIdPreviewUrl(String objectIdPreviewUrl) {
        this.objectIdPreviewUrl = objectIdPreviewUrl;
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }


    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(url);
        dest.writeString(objectIdPreviewUrl);
        dest.writeInt(previewMode);
    }

    public static final Creator<CloudDetailsResponse> CREATOR = new Creator<CloudDetailsResponse>() {
        @Override
        public CloudDetailsResponse createFromParcel(Parcel in) {
            return new CloudDetailsResponse(in);
        }

        @Override
        public CloudDetailsResponse[] newArray(int size) {
            return new CloudDetailsResponse[size];
        }
    };



}
