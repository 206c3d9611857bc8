package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response with one DalneTiaFile1 and a preview mode. Only these two fields travel in the parcel.
 */
public class CloudThirdDataResponse extends CloudBaseResponse implements Parcelable {

    private DalneTiaFile1 data;
    /**
     * 文件预览方式
     * 1-多页显示
     * 2-详细信息
     * 3-缩略图中等
     * 4-缩略图较大
     * 10-缩略图小
     */
    private int previewMode = -1;

    public DalneTiaFile1 getData() {
        return data;
    }

    /**
     * previewMode starts at -1, which is outside the listed modes 1, 2, 3, 4 and 10, so a caller
     * can tell that no mode was set.
     */
    public int getPreviewMode() {
        return previewMode;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public void setPreviewMode(int previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // data may be null: writeParcelable records a null and readParcelable returns null. The
        // order is data then previewMode, matching the constructor.
        dest.writeParcelable(this.data, flags);
        dest.writeInt(this.previewMode);
    }

    public CloudThirdDataResponse() {
    }

    public CloudThirdDataResponse(Parcel in) {
        // The DalneTiaFile1 class loader is passed so the parceled class can be resolved when
        // reading.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.previewMode = in.readInt();
    }

    public static final Creator<CloudThirdDataResponse> CREATOR = new Creator<CloudThirdDataResponse>() {
        @Override
        public CloudThirdDataResponse createFromParcel(Parcel source) {
            return new CloudThirdDataResponse(source);
        }

        @Override
        public CloudThirdDataResponse[] newArray(int size) {
            return new CloudThirdDataResponse[size];
        }
    };
}
