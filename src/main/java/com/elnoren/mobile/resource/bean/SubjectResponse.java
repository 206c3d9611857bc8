/*
 * Generic server response with a status code, message texts, the raw response body and a typed
 * payload. STATUS_SUCCESS and STATUS_ERROR are the two values of result. Only the strings and the
 * status are parcelled, so data is null after a round trip through a Parcel.
 */
package com.elnoren.mobile.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectResponse<T> implements Parcelable {
    public static final String SUCCESS = "success";
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;
    private String infor;
    /**
     * Compare against STATUS_SUCCESS (1) and STATUS_ERROR (0).
     */
    private int result;// 1:成功;0:失败
    private String msg;
    private String errorMsg;
    private T data;
    private String rawData;

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.infor);
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeString(this.rawData);
    }

    public SubjectResponse() {
    }

    public SubjectResponse(Parcel in) {
        this.infor = in.readString();
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.rawData = in.readString();
    }

    /**
     * A raw Creator, so unparcelled instances lose their type argument as well as their data.
     */
    public static final Parcelable.Creator<SubjectResponse> CREATOR = new Parcelable.Creator<SubjectResponse>() {
        @Override
        public SubjectResponse createFromParcel(Parcel source) {
            return new SubjectResponse(source);
        }

        @Override
        public SubjectResponse[] newArray(int size) {
            return new SubjectResponse[size];
        }
    };
}
