package com.elnoren.mobile.chat.util;

import android.content.Context;

/**
 * The chat now open on screen: the chat screen sets its id when it comes to the front and clears
 * it when it goes to the back.
 */
public class ChatCacheHelper {
    private static ChatCacheHelper instance;

    private String chatId;

    public static synchronized ChatCacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatCacheHelper();
        }
        return instance;
    }

    public synchronized void setChatId(String chatId) {
        this.chatId = chatId;
    }
}
