/*
 * f_2 subtype built from a cause alone, leaving reason code 0.
 */
package sourcecode.org.eclipse.paho.client.mqttv3;

public class i_2 extends f_2 {
	
	public i_2(Throwable cause) {
		super(cause);
	}
	
}
