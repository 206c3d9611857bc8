/*
 * Records a status code per message id together with the time it was stored, in a TimedCache
 * singleton created with the arguments 5000 and 3000.
 */
package com.elnoren.mobile.chat.manager;

import app.launch.TimedCache;

/**
 * 缓存消息状态及其记录时间。
 */
public class MessageStatusCache extends TimedCache<String, MessageStatusCache.MessageStatus> {
    public static MessageStatusCache INSTANCE;

    public MessageStatusCache(int maxCacheSize, int keepCacheSize) {
        super(maxCacheSize, keepCacheSize);
    }

    public static MessageStatusCache getInstance() {
        if (INSTANCE == null) {
            int maxCacheSize = 5000;
            int keepCacheSize = 3000;
            INSTANCE = new MessageStatusCache(maxCacheSize, keepCacheSize);
        }
        return INSTANCE;
    }

    /**
     * Each call stores a new MessageStatus under msgId, stamped with the current wall-clock time.
     */
    public void putStatus(String msgId, int status) {
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.status = status;
        messageStatus.timestamp = System.currentTimeMillis();
        put(msgId, messageStatus);
    }

    /**
     * Plain mutable holder; timestamp is in milliseconds since the epoch, from
     * System.currentTimeMillis.
     */
    public static class MessageStatus {
        public int status;
        public long timestamp;
    }
}
