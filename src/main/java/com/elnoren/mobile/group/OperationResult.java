/*
 * Pairs a message with an integer result code; the fields are public and non-final, so callers can
 * bypass the getters or change them.
 */
package com.elnoren.mobile.group;

public class OperationResult {

	public String message;
	public int result;

	public OperationResult(String msg, int result) {
		this.message = msg;
		this.result = result;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}
}
