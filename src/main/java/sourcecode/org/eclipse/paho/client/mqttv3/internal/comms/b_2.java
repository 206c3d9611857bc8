/*
 * Subtype of a that passes delay, arguments and cause straight through.
 */
package sourcecode.org.eclipse.paho.client.mqttv3.internal.comms;

public class b_2 extends a {

	public b_2(long delay, Object[] args, Throwable cause) {
		super(delay, args, cause);
	}

}
