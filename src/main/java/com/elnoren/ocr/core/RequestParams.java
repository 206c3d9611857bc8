/*
 * Carries the outcome of preparing a request: either an error message, or the JSON body and its
 * signature. Instances come only from the two factories or a Parcel. Only success and msg are
 * parcelled, so json and signature are null in any copy rebuilt from a Parcel.
 */
package com.elnoren.ocr.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求 params
 */
public class RequestParams implements Parcelable {

    private boolean success;
    private String msg;

    private transient String json;
    private transient String signature;

    private RequestParams() {

    }

    /**
     * An error result leaves json and signature null.
     */
    public static RequestParams createError(String msg) {
        RequestParams params = new RequestParams();
        params.setSuccess(false);
        params.setMsg(msg);
        return params;
    }

    /**
     * A success result leaves msg null.
     */
    public static RequestParams createSuccess(String json, String signature) {
        RequestParams params = new RequestParams();
        params.setSuccess(true);
        params.setJson(json);
        params.setSignature(signature);
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // success goes in as one byte, 1 for true; the reading constructor treats any non-zero
        // byte as true and must read the fields in this same order.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }

    public RequestParams(Parcel in) {
        this.success = in.readByte() != 0;
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<RequestParams> CREATOR = new Parcelable.Creator<RequestParams>() {
        @Override
        public RequestParams createFromParcel(Parcel source) {
            return new RequestParams(source);
        }

        @Override
        public RequestParams[] newArray(int size) {
            return new RequestParams[size];
        }
    };
}
