package com.elnoren.study.contacts.bean;

import com.gartetor.loader.DataParser;

import com.gartetor.to.TList;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Generic response envelope. getType builds the parameterized type so a parser can fill data with
 * a TList of the given element class.
 */
public class TContactDataList<T> implements Serializable{

	/**
	 * Example: getType(Foo.class) yields the type TContactDataList<Foo> for DataParser to
	 * deserialize against.
	 */
	public static Type getType(Class type){
		return DataParser.type(TContactDataList.class, type);
	}
	
	private int result;
	/**
	 * 异常提示
	 */
	private String msg;
	private String errorMsg;
	/**
	 * 原始json信息
	 */
	private String jsonData;
	private TList<T> data;
	
	public TList<T> getData() {
		return data;
	}
	public String getErrorMsg() {
		return errorMsg;
	}
	public String getJsonData() {
		return jsonData;
	}
	public String getMsg() {
		return msg;
	}
	public int getResult() {
		return result;
	}
	public void setData(TList<T> data) {
		this.data = data;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	
}
