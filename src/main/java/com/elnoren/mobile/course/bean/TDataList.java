/*
 * Generic response wrapper holding a result code, a message, a DeptUnit, a TList of T, and the raw
 * JSON plus an error message; it is Serializable, not Parcelable. getType asks DataParser for the
 * Type of TDataList parameterized by a given element class. That lets a caller supply the full
 * generic type at run time, which erasure of T would otherwise hide.
 */
package com.elnoren.mobile.course.bean;

import com.gartetor.loader.DataParser;
import com.gartetor.to.DeptUnit;
import com.gartetor.to.TList;

import java.io.Serializable;
import java.lang.reflect.Type;

public class TDataList<T> implements Serializable{
	private String jsonData;
	private String errorMsg;
	
	public String getJsonData() {
		return jsonData;
	}

	public void setJsonData(String pJsonData) {
		jsonData = pJsonData;
	}

	public  String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String pErrorMsg) {
		errorMsg = pErrorMsg;
	}

	public static Type getType(Class<?> pDataClazz) {
		return DataParser.type(TDataList.class, pDataClazz);
	}
	
	private int result;
	private String msg;
	private DeptUnit unit;
	private TList<T> data;
		
	public int getResult() {
		return result;
	}

	public void setResult(int pResult) {
		result = pResult;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String pMsg) {
		msg = pMsg;
	}

	public DeptUnit getUnit() {
		return unit;
	}

	public void setUnit(DeptUnit pUnit) {
		unit = pUnit;
	}

	public TList<T> getData() {
		return data;
	}

	public void setData(TList<T> pData) {
		data = pData;
	}
}
