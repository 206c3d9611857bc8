/*
 * Mutable value object carrying a class id and class name together; both fields are public and
 * also reachable through the getters and setters.
 */
package com.elnoren.mobile.fanya.ui;

public class ClazzEditEvent {
	
	public String clazzId;
	public String clazzName;

	public ClazzEditEvent(String clazzId, String clazzName) {
		this.clazzId = clazzId;
		this.clazzName = clazzName;
	}
	
	public String getClazzId() {
		return clazzId;
	}

	public String getClazzName() {
		return clazzName;
	}

	public void setClazzId(String clazzId) {
		this.clazzId = clazzId;
	}

	public void setClazzName(String clazzName) {
		this.clazzName = clazzName;
	}
	
}
