/*
 * Exception carrying an integer reason code in a and an optional cause in b, with its message
 * looked up by code in MessageCatalog.
 */
package sourcecode.org.eclipse.paho.client.mqttv3;

import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;

public class f_2 extends Exception {

	public int a;
	public Throwable b;
	
	public f_2(int reasonCode) {
		this.a = reasonCode;
	}

	public f_2(int reason, Throwable cause) {
		this.a = reason;
		this.b = cause;
	}
	
	public f_2(Throwable cause) {
		this.a = 0;
		this.b = cause;
	}
	
	public Throwable getCause() {
		return b;
	}

	public String getMessage() {
		return MessageCatalog.getMessage(a);
	}
	
	public String toString() {
		// Example: code 3 with a cause gives "<text> (3) - <cause>".
		String result = getMessage() + " (" + a + ")";
		if (b != null) {
			result += " - " + b.toString();
		}
		return result;
	}

}
