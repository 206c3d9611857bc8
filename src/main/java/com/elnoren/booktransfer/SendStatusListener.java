/*
 * Callback contract that receives status and error messages as text.
 */
package com.elnoren.booktransfer;

public  interface SendStatusListener {	
	public void onSendStatus(String msg);
	public void onSendError(String msg);
}
