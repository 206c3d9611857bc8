/*
 * f_2 subtype built from either a reason code or a cause.
 */
package sourcecode.org.eclipse.paho.client.mqttv3;

public class j_2 extends f_2 {
	public j_2(int reasonCode) {
		super(reasonCode);
	}
	
	public j_2(Throwable cause) {
		super(cause);
	}
	
}
