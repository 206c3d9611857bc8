/*
 * Static pass-through that sends a level, scope tag and text to Logger2.
 */
package app.lps;

import util.log.Logger2;

public class LpsLogger {
	public static void log(int iLevel, String scope, String log) {
		Logger2.log(iLevel, scope, log);
	}
}
