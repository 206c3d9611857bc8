/*
 * Response to a folder-creation request: the inherited base response fields plus one ClassPPT
 * result, made parcelable by chaining to the base class.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.ClassPPT;

/**
 * 文件夹创建接口响应实体
 */
public class CreatePptFolderResponse extends CourseBaseResponse implements Parcelable {

    public static final Parcelable.Creator<CreatePptFolderResponse> CREATOR = new Parcelable.Creator<CreatePptFolderResponse>() {
        @Override
        public CreatePptFolderResponse createFromParcel(Parcel source) {
            return new CreatePptFolderResponse(source);
        }

        @Override
        public CreatePptFolderResponse[] newArray(int size) {
            return new CreatePptFolderResponse[size];
        }
    };
    /*创建文件夹实体*/
    private ClassPPT data;

    public CreatePptFolderResponse() {
    }

    public ClassPPT getData() {
        return data;
    }

    public void setData(ClassPPT data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, and the Parcel constructor calls super(in)
        // first, so both sides stay aligned. Writing data before the super call would shift every
        // read.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public CreatePptFolderResponse(Parcel in) {
        super(in);
        this.data = in.readParcelable(ClassPPT.class.getClassLoader());
    }
}
