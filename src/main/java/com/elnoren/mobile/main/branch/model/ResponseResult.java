/*
 * Generic Parcelable envelope for a server reply: an int result, a boolean status, a message, an
 * error message, the raw reply text and a typed payload. Only result, status, msg and errorMsg go
 * into a Parcel, so an instance rebuilt through CREATOR has null rawData and data.
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseResult<T> implements Parcelable {

	public static final String SUCCESS = "success";
	public static final int STATUS_ERROR = 0;
	public static final int STATUS_SUCCESS = 1;
	
	private int result;
	private boolean status;
	private String msg;
	private String errorMsg;
	private String rawData;
	private T data;

	public ResponseResult() {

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

	public boolean isStatus() {
		return status;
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

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.result);
		// The boolean travels as a byte of 1 or 0, and the reading constructor treats any non-zero
		// byte as true.
		dest.writeByte(status ? (byte) 1 : (byte) 0);
		dest.writeString(this.msg);
		dest.writeString(this.errorMsg);
	}

	/**
	 * Reads in exactly the order writeToParcel writes: int, byte, string, string.
	 */
	public ResponseResult(Parcel in) {
		this.result = in.readInt();
		this.status = in.readByte() != 0;
		this.msg = in.readString();
		this.errorMsg = in.readString();
	}

	/**
	 * Declared with the raw type, so createFromParcel returns a ResponseResult with no type
	 * argument.
	 */
	public static final Creator<ResponseResult> CREATOR = new Creator<ResponseResult>() {
		public ResponseResult createFromParcel(Parcel source) {
			return new ResponseResult(source);
		}

		public ResponseResult[] newArray(int size) {
			return new ResponseResult[size];
		}
	};
}
