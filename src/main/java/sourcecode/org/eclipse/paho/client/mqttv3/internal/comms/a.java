/*
 * Exception holding a delay, an argument array and a cause; getCause returns the stored cause.
 */
package sourcecode.org.eclipse.paho.client.mqttv3.internal.comms;

public class a extends Exception {

	public long a;
	public Object[] b;
	public Throwable c;
	
	public a(long delay, Object[] args, Throwable cause) {
		this.a = delay;
		this.b = args;
		this.c = cause;
	}

	public Throwable getCause() {
		return c;
	}

}
