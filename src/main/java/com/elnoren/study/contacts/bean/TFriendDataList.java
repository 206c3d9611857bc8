/*
 * Holds a server response for a friend list: an int result, msg and errorMsg strings, a TList of
 * ContactPersonInfo in data, and an mcode string. It only stores and returns these values and is
 * Serializable, so they travel together when written with Java serialization.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TList;

import java.io.Serializable;

public class TFriendDataList implements Serializable{
	
	private int result;
	
	/**
	 * 异常提示
	 */
	private String msg;
	private String errorMsg;
	
	private TList<ContactPersonInfo> data;
	private String mcode;

	public TList<ContactPersonInfo> getData() {
		return data;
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
	public void setData(TList<ContactPersonInfo> data) {
		this.data = data;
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
	public String getMcode() {
		return mcode;
	}
	public void setMcode(String mcode) {
		this.mcode = mcode;
	}
	
}
