/*
 * Detects a second click on the same tag within a time window, using one static tag and time
 * shared by all callers.
 */
package com.elnoren.mobile.util;

public class RepeatClickGuard {
    public static long lastClickTime;
    public static Object lastClickTag;

    /**
     * 判断是否快速连续点击同一个view
     */
    public synchronized static boolean isRepeatedClick(Object tag) {
        return isRepeatedClickWithin(tag, 500L);
    }

    /**
     * 判断是否快速连续点击同一个view
     *
     * @param millis 毫秒数，小于该时间且点击为同一个view即认为快速连续点击了
     */
    public synchronized static boolean isRepeatedClickWithin(Object tag, long millis) {
        long currentTime = System.currentTimeMillis();
        // Tags compare by identity. A repeat does not update the stored time: clicks at 0, 300 and
        // 600 ms with a 500 ms window give false, true, false.
        if (lastClickTag == tag && currentTime - lastClickTime < millis) {
            return true;
        }
        lastClickTag = tag;
        lastClickTime = currentTime;
        return false;
    }
}
