/*
 * Carries the code, msg and result fields common to course responses and can be passed through an
 * Android Parcel. The Parcel constructor and writeToParcel are a pair that must use the same
 * order: msg, then code, then result. Subclasses extend the parcel by calling them first.
 */
package com.elnoren.study.contacts.coursebean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 基础响应体
 */
public class CourseBaseResponse implements Parcelable {
    /**
     * These are the values meant for the result field; result is 0, equal to STATUS_ERROR, until
     * it is set.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 0;

    private int code;
    private String msg;
    private int result;

    public CourseBaseResponse() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; changing one side alone shifts every
     * later value.
     */
    public CourseBaseResponse(Parcel in) {
        msg = in.readString();
        code = in.readInt();
        result = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeInt(code);
        dest.writeInt(result);
    }

    public static final Creator<CourseBaseResponse> CREATOR = new Creator<CourseBaseResponse>() {
        @Override
        public CourseBaseResponse createFromParcel(Parcel in) {
            return new CourseBaseResponse(in);
        }

        @Override
        public CourseBaseResponse[] newArray(int size) {
            return new CourseBaseResponse[size];
        }
    };
}
