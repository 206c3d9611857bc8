/*
 * Combines an int result, an error message string and a nested ErrorMsgBean, and passes all three
 * through a Parcel. The nested bean is stored with writeParcelable, which records its class as
 * well as its contents. That is why reading it back needs the class loader of ErrorMsgBean.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupErrorData implements Parcelable {

    private int result;
    private String errorMsg;
    private ErrorMsgBean msg;

    public static final Creator<GroupErrorData> CREATOR = new Creator<GroupErrorData>() {
        @Override
        public GroupErrorData createFromParcel(Parcel source) {
            return new GroupErrorData(source);
        }

        @Override
        public GroupErrorData[] newArray(int size) {
            return new GroupErrorData[size];
        }
    };

    public String getErrorMsg() {
        return errorMsg;
    }

    public ErrorMsgBean getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(ErrorMsgBean msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.errorMsg);
        dest.writeParcelable(this.msg, flags);
    }

    public GroupErrorData() {
    }

    public GroupErrorData(Parcel in) {
        this.result = in.readInt();
        this.errorMsg = in.readString();
        // A null msg written by writeParcelable reads back here as null, so getMsg can return null
        // after a round trip.
        this.msg = in.readParcelable(ErrorMsgBean.class.getClassLoader());
    }
}
