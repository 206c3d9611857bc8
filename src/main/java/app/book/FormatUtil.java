/*
 * Formats byte counts as readable sizes and packed int IPv4 addresses as dotted text.
 */
package app.book;

import java.text.DecimalFormat;

public class FormatUtil {
	public static final DecimalFormat format = new DecimalFormat("#,##0.00");
	public static String formatSize(long btyes) {
		String[] units = new String[]{"B", "K", "M", "G", "T"};
		double v = btyes;
		int i = 0;
		// Divides by 1024 until the value drops below 1024 or the unit reaches T: for 1536, one
		// division leaves 1.5 with i=1, giving "1.50K".
		for (; i < units.length - 1 && v >= 1024; v /= 1024.0, i++) {
		}
		return format.format(v) + units[i];
	}
	
	public static String ipToString(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "."
			+ ((ipAddress >>>= 8) & 0xFF);
	}
	
	public static String ipPrefixToString(int ipAddress) {
		// Only the first three bytes, ending with a dot.
		return (ipAddress & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + "." + ((ipAddress >>>= 8) & 0xFF) + ".";
	}
}
