/*
 * Keeps one lazily created TimedCache of ChatMsgReply values keyed by string, built with a max
 * size of 200 and a keep size of 160.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.ChatMsgReply;

import app.launch.TimedCache;

public class ChatMsgReplyCache extends TimedCache<String, ChatMsgReply>{
    public static ChatMsgReplyCache instance;
    public ChatMsgReplyCache(int maxCacheSize, int keepCacheSize) {
        super(maxCacheSize, keepCacheSize);
    }

    public static ChatMsgReplyCache getInstance(){
        if (null == instance){
            instance = new ChatMsgReplyCache(200, 160);
        }
        return instance;
    }
}
