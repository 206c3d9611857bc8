/*
 * Wraps a server reply as a typed data payload plus its raw text, a result status and two message
 * strings, matching the JSON shape in the class comment. It implements Parcelable, but only
 * rawData, result, msg and errorMsg go into the parcel. The generic data field is not written, so
 * a copy rebuilt from a parcel has null data.
 */
package com.elnoren.study.contacts.coursebean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * 基础响应结构
 * {
 *     "data":"",
 *     "result":1,  //1:成功   0：失败
 *     "msg":"", //错误描述
 *     "errorMsg":""
 * }
 */
public class ResponseResult<T> implements Parcelable {
    public static final String SUCCESS = "success";
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = 0;

    private String rawData;  //服务器返回的数据字串
    private T data;     //服务器返回的数据
    private int result;      //操作返回的状态, 1 成功, 0 失败
    private String msg;      //错误信息
    private String errorMsg; //错误信息

    public ResponseResult() {
    }

    /**
     * Reads rawData, result, msg and errorMsg in exactly the order writeToParcel writes them.
     */
    public ResponseResult(Parcel in) {
        rawData = in.readString();
        result = in.readInt();
        msg = in.readString();
        errorMsg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawData);
        dest.writeInt(result);
        dest.writeString(msg);
        dest.writeString(errorMsg);
    }

    /**
     * Uses the raw type because the type argument T cannot be recovered when an instance is
     * rebuilt from a parcel.
     */
    public static final Creator<ResponseResult> CREATOR = new Creator<ResponseResult>() {
        @Override
        public ResponseResult createFromParcel(Parcel in) {
            return new ResponseResult(in);
        }

        @Override
        public ResponseResult[] newArray(int size) {
            return new ResponseResult[size];
        }
    };
}
