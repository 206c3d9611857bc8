package com.elnoren.study.screencast.controllerpanel;

/**
 * Answer of a MediaUrlResolver for one playlist item.
 */
public interface MediaUrlCallback {
    /**
     * The look-up has begun.
     */
    default void onStart(long sessionId, int mediaIndex) {
    }

    void onResolved(long sessionId, int mediaIndex, MediaExtField extField);

    void onFailed(long sessionId, int mediaIndex, Exception e, String msg);

    void onCancelled(long sessionId, int mediaIndex);
}
