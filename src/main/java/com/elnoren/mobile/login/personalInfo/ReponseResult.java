/*
 * Minimal Parcelable result made of an int status and an error message. It is written and read in
 * the order result, then errorMsg.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class ReponseResult implements Parcelable {
    /**
     * result defaults to 0, which equals STATUS_ERROR, so a freshly built instance reads as an
     * error until setResult is called.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 0;

    private int result;
    private String errorMsg;

    public ReponseResult() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResult() {
        return result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.errorMsg);
    }

    public static final Creator<ReponseResult> CREATOR = new Creator<ReponseResult>() {
        @Override
        public ReponseResult createFromParcel(Parcel in) {
            return new ReponseResult(in);
        }

        @Override
        public ReponseResult[] newArray(int size) {
            return new ReponseResult[size];
        }
    };

    /**
     * Must stay in step with writeToParcel: int first, then string.
     */
    public ReponseResult(Parcel in) {
        this.result = in.readInt();
        this.errorMsg = in.readString();
    }
}
