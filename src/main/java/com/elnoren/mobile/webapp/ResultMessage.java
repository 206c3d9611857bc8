/*
 * Holds one message string, set by the constructor and read through getMessage.
 */
package com.elnoren.mobile.webapp;

public class ResultMessage {
	
	public String message;
	
	public ResultMessage(String msg) {
		this.message = msg;
	}
	
	public String getMessage() {
		return message;
	}

}
