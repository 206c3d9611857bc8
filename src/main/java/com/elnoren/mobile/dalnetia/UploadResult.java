/*
 * Holds the outcome of an upload and moves it between Android components as a Parcel: a crc
 * string, an object id, a status string, an integer result and an error message. writeToParcel and
 * the Parcel constructor use the same order: crc, objectid, status, result, errorMsg. Changing one
 * without the other shifts every later field.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadResult implements Parcelable {
    private String crc;

    private String objectid;
    private String status;
    /**
     * An instance made with the no-argument constructor and never set holds 0 here and null in
     * each string field.
     */
    private int result;
    private String errorMsg;

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.crc);
        dest.writeString(this.objectid);
        dest.writeString(this.status);
        dest.writeInt(this.result);
        dest.writeString(this.errorMsg);
    }

    public UploadResult() {
    }

    public UploadResult(Parcel in) {
        this.crc = in.readString();
        this.objectid = in.readString();
        this.status = in.readString();
        this.result = in.readInt();
        this.errorMsg = in.readString();
    }

    /**
     * Lets Android recreate single results and arrays of them from a Parcel.
     */
    public static final Creator<UploadResult> CREATOR = new Creator<UploadResult>() {
        @Override
        public UploadResult createFromParcel(Parcel source) {
            return new UploadResult(source);
        }

        @Override
        public UploadResult[] newArray(int size) {
            return new UploadResult[size];
        }
    };
}
