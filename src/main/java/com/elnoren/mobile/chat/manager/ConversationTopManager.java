package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.List;

/**
 * The pinned conversations of the account and their order (0 on top), kept where ChatManager
 * reads them (getPinOrder).
 */
public class ConversationTopManager {
    private static ConversationTopManager instance;

    private final ChatManager chatManager;

    private ConversationTopManager(Context context) {
        chatManager = ChatManager.getInstance(context.getApplicationContext());
    }

    public static synchronized ConversationTopManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationTopManager(context);
        }
        return instance;
    }

    /** Gives the row its pin order (TOP_NOT when it isn't pinned). */
    public void applyTop(ConversationInfo info) {
        chatManager.setTopState(info);
    }

    /** The given rows, in this order, become the pinned ones; every other pin is dropped. */
    public void resetTops(List<ConversationInfo> tops) {
        String prefix = "top_" + chatManager.account() + "_";
        SharedPreferences prefs = chatManager.prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        for (int i = 0; i < tops.size(); i++) {
            editor.putInt(prefix + tops.get(i).getId(), i);
            tops.get(i).setTop(i);
        }
        editor.apply();
    }
}
