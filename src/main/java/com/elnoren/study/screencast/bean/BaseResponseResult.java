/*
 * Parcelable holder for a response's status code, msg and errorMsg, so it can pass through a
 * Bundle or Intent. writeToParcel and the Parcel constructor must use the same order: int result,
 * then msg, then errorMsg. Subclasses such as ScreenCastStatusResponseResult call both and append
 * their own fields after these.
 */
package com.elnoren.study.screencast.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResponseResult implements Parcelable {

    /**返回状态码*/
    private int result;

    private String msg;

    private String errorMsg;

    @Override
    public int describeContents() {
        return 0;
    }
    public BaseResponseResult() {
        super();
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(msg);
        dest.writeString(errorMsg);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; a mismatch would shift every
     * later value.
     */
    public BaseResponseResult(Parcel in){
        super();
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
    }
    /**
     * The platform uses this to rebuild instances. Subclasses declare their own CREATOR so the
     * right type is created.
     */
    public static final Creator<BaseResponseResult> CREATOR = new Creator<BaseResponseResult>() {
        @Override
        public BaseResponseResult createFromParcel(Parcel in) {
            return new BaseResponseResult(in);
        }

        @Override
        public BaseResponseResult[] newArray(int size) {
            return new BaseResponseResult[size];
        }
    };

}
