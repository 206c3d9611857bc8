/*
 * Extends a TList of ContactPersonInfo with a lastGetTime long, which is stored and returned as
 * given without touching the list.
 */
package com.elnoren.study.contacts.bean;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TList;

import java.io.Serializable;

public class TPersonList extends TList<ContactPersonInfo> implements Serializable {

	private long lastGetTime;

	public long getLastGetTime() {
		return lastGetTime;
	}

	public void setLastGetTime(long lastGetTime) {
		this.lastGetTime = lastGetTime;
	}
}
