/*
 * Holds a short rolling list of recent messages for each conversation id in one shared cache.
 * addMessage finds the conversation's buffer, creating and storing it on first use, and appends to
 * it. Each buffer trims itself on append by dropping its contents after a pause and capping its
 * length.
 */
package com.elnoren.mobile.chat.manager;

import app.launch.TimedCache;

import com.elnoren.mobile.common.ThreadPools;
import com.hyphenate.chat.EMMessage;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * 消息缓存
 */
public class ConversationMessageCache extends TimedCache<String, ConversationMessageCache.MessageBuffer> {
    public static ConversationMessageCache instance;
    public Executor executor;

    public ConversationMessageCache(int maxSize, int minSize) {
        super(maxSize, minSize);
        executor = ThreadPools.getExecutor();
    }

    /**
     * Created on the first call with limits 200 and 180. Every later call returns that same
     * object.
     */
    public static ConversationMessageCache getInstance() {
        if (instance == null) {
            instance = new ConversationMessageCache(200, 180);
        }
        return instance;
    }

    /**
     * The new buffer is stored before the append, so a conversation's first message lands in the
     * buffer the cache now holds.
     */
    public void addMessage(EMMessage message) {
        String conversationId = message.conversationId();
        MessageBuffer buffer = get(conversationId);
        if (buffer == null) {
            buffer = new MessageBuffer();
            put(conversationId, buffer);
        }

        buffer.append(message);
    }

    public class MessageBuffer {

        public LinkedList<EMMessage> messages;
        public long lastUpdateTime;

        public MessageBuffer() {
            messages = new LinkedList<>();
            lastUpdateTime = 0L;
        }

        public void append(EMMessage message) {
            // lastUpdateTime 0 means nothing has been appended yet, so the first append never
            // clears. Example: if the last append was at 1,000 ms and this one is at 12,500 ms,
            // the gap is 11,500 > 10,000 and the old messages are dropped.
            if ((System.currentTimeMillis() - lastUpdateTime) > 10000 && lastUpdateTime > 0) {
                messages.clear();
            }

            // Size is checked before adding, so the list tops out at 11. At 11 entries the oldest
            // is removed (10 left) and the new one is added (11 again).
            if (messages.size() > 10) {
                messages.remove(0);
            }
            messages.add(message);
            lastUpdateTime = System.currentTimeMillis();
        }

        public void clear() {
            messages.clear();
        }

        public LinkedList<EMMessage> getMessages() {
            return messages;
        }
    }
}
