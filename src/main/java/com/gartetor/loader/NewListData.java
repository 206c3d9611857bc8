/*
 * Serializable bean pairing a typed list with four paging fields, with no logic, so each value is
 * whatever a caller last set. A new instance starts with zero numbers and null references.
 */
package com.gartetor.loader;

import java.io.Serializable;
import java.util.List;

public class NewListData<T> implements Serializable {
	
	private long lastGetMsgListTime;
	private int lastPage;
	private String lastValue;
	/**
	 * Kept by reference, so later edits through getList change this holder. Serializing it also
	 * needs the list and its elements to be serializable.
	 */
	private List<T> list;
	private int pageSize;
	
	public long getLastGetMsgListTime() {
		return lastGetMsgListTime;
	}
	public int getLastPage() {
		return lastPage;
	}
	public String getLastValue() {
		return lastValue;
	}
	public List<T> getList() {
		return list;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setLastGetMsgListTime(long pLastGetMsgListTime) {
		lastGetMsgListTime = pLastGetMsgListTime;
	}
	public void setLastPage(int pLastPage) {
		lastPage = pLastPage;
	}
	public void setLastValue(String pLastValue) {
		lastValue = pLastValue;
	}
	public void setList(List<T> pList) {
		list = pList;
	}
	public void setPageSize(int pPageSize) {
		pageSize = pPageSize;
	}
	
}
