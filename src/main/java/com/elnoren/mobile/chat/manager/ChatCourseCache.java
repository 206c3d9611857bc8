/*
 * Keeps one shared cache of chat course info keyed by string, built lazily by getInstance with the
 * values 200 and 160 passed to TimedCache.
 */
package com.elnoren.mobile.chat.manager;

import app.launch.TimedCache;

import com.elnoren.mobile.chat.ChatCourseInfo;

public class ChatCourseCache extends TimedCache<String, ChatCourseInfo> {
    /**
     * Created on the first getInstance call; the check is not synchronized.
     */
    public static ChatCourseCache instance;

    public ChatCourseCache(int maxSize, int trimToSize) {
        super(maxSize, trimToSize);
    }

    public static ChatCourseCache getInstance() {
        if (null == instance) {
            instance = new ChatCourseCache(200, 160);
        }
        return instance;
    }
}
