/*
 * Tells whether an event comes too soon after an earlier one, using static timestamps shared by
 * the whole process; every method is synchronized on the class. isThrottled and isTagThrottled
 * share lastTime, so calls to one shift the window of the other. isStringThrottled and
 * isGateThrottled each keep their own time.
 */
package app.book;

import com.gartetor.util.StringUtils3;

/** 判断限制的阀门(为防止某些事件短时间快速连续执行) */
public class ThrottleGate {
	/** 最后使用判断的时间 */
	public static long lastTime;
	/** 最后使用门限的时间 */
	public static long lastGateTime;
	/** 最后使用判断的字符串的时间 */
	public static long lastStringTime;
	/** 最后使用判断的字符串(用于限制短时间内相同的操作快速连续执行) */
	public static String lastString;
	/** 最后使用判断的标记(用于限制短时间内相同的操作快速连续执行) */
	public static Object lastTag;

	/** 是否被限制 */
	public static synchronized boolean isThrottled() {
		return isThrottled(100l);
	}

	/** 是否被限制 */
	public static synchronized boolean isThrottled(long interval) {
		long time = System.currentTimeMillis();
		// When a call is throttled, lastTime is not moved: after a pass at 1000 with a 100 ms
		// interval, a call at 1050 is blocked and a call at 1100 passes.
		if (time - lastTime < interval) {
			return true;
		} else {
			lastTime = time;
			return false;
		}
	}

	/** 是否被限制,限制较为严格(用于限制短时间内相同的操作快速连续执行) */
	public static synchronized boolean isTagThrottled(Object tag) {
		return isTagThrottled(tag, 300l);
	}

	/** 是否被限制,限制较为严格(用于限制短时间内相同的操作快速连续执行) */
	public static synchronized boolean isTagThrottled(Object tag, long interval) {
		// Compares tags by identity, not equals; a different tag always passes and restarts the
		// timer.
		if (tag != lastTag) {
			lastTime = System.currentTimeMillis();
			lastTag = tag;
			return false;
		}

		long time = System.currentTimeMillis();
		if (time - lastTime < interval) {
			// Unlike isThrottled, a blocked call also moves lastTime, so repeated calls with the
			// same tag spaced less than interval apart stay blocked.
			lastTime = time;
			return true;
		} else {
			lastTime = time;
			return false;
		}
	}

	/** 是否被限制(用于限制短时间内相同的操作快速连续执行) */
	public static synchronized boolean isStringThrottled(String tag) {
		return isStringThrottled(tag, 200l);
	}

	/** 是否被限制(用于限制短时间内相同的操作快速连续执行) */
	public static synchronized boolean isStringThrottled(String tag, long interval) {
		// A string other than lastString is never throttled. It only restarts the timer and becomes lastString.
		if (!StringUtils3.isEqual(tag, lastString)) {
			lastStringTime = System.currentTimeMillis();
			lastString = tag;
			return false;
		}
		lastString = tag;

		long time = System.currentTimeMillis();
		// A blocked call leaves lastStringTime unchanged, so the window counts from the last
		// allowed call.
		if (time - lastStringTime < interval) {
			return true;
		} else {
			lastStringTime = time;
			return false;
		}
	}

	/** 是否被限制 */
	public synchronized static boolean isGateThrottled(long interval) {
		long time = System.currentTimeMillis();
		// Uses its own lastGateTime, so it is independent of the other checks.
		if (time - lastGateTime < interval) {
			return true;
		} else {
			lastGateTime = time;
			return false;
		}
	}

}
