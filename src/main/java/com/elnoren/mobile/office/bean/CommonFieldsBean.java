/*
 * Bundles three int status values (result, error code and verify result) with plain getters and
 * setters. They are parceled as three ints in the order result, errorCode, verifyResult, and the
 * Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonFieldsBean implements Parcelable {
    private int result;
    private int errorCode;
    private int verifyResult;

    public int getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.verifyResult);
    }

    /**
     * All three values start at 0, so an unset value reads the same as a real 0.
     */
    public CommonFieldsBean() {
    }

    /**
     * Reads back in write order; a fourth value would need adding at the same position in
     * writeToParcel.
     */
    public CommonFieldsBean(Parcel in) {
        this.result = in.readInt();
        this.errorCode = in.readInt();
        this.verifyResult = in.readInt();
    }

    public static final Parcelable.Creator<CommonFieldsBean> CREATOR = new Parcelable.Creator<CommonFieldsBean>() {
        @Override
        public CommonFieldsBean createFromParcel(Parcel source) {
            return new CommonFieldsBean(source);
        }

        @Override
        public CommonFieldsBean[] newArray(int size) {
            return new CommonFieldsBean[size];
        }
    };
}
