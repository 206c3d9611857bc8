/*
 * Holds a response: raw text, result status, message, error message and a typed data payload, and
 * can be passed through an Android Parcel. Only the four non-generic fields are written and read
 * back, in the same order. data is not parceled, so a copy rebuilt from a Parcel has data null.
 */
package com.elnoren.study.screencast.controllerpanel.been;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseResult<T> implements Parcelable {

    /**
     * Candidate values for result: success is 1, error is 0; this class itself never sets or
     * checks them.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 0;
    public static final String SUCCESS = "success";

    private String rawData;
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public String getRawData() {
        return rawData;
    }

    public int getResult() {
        return result;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is rawData, result, msg, errorMsg; the Parcel constructor must read in
        // exactly this order, since Parcel values carry no names.
        dest.writeString(this.rawData);
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
    }

    public ResponseResult() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them; data stays null.
     */
    public ResponseResult(Parcel in) {
        this.rawData = in.readString();
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
    }

    /**
     * Android looks up this CREATOR field to rebuild instances; it uses the raw ResponseResult
     * type, so rebuilt objects have no type argument bound.
     */
    public static final Parcelable.Creator<ResponseResult> CREATOR = new Parcelable
            .Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel source) {
            return new ResponseResult(source);
        }

        @Override
        public ResponseResult[] newArray(int size) {
            return new ResponseResult[size];
        }
    };
}
