package com.elnoren.mobile.chat.util;

import android.content.Context;

/**
 * Whether pages pushed by chat commands (webBrowser) may be opened over the current screen: a
 * locked manager holds them back; the command that opens a page releases the lock first.
 */
public class OpenPageManager {
    private static OpenPageManager instance;

    private final Context context;
    private volatile boolean locked;

    private OpenPageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OpenPageManager getInstance(Context context) {
        if (instance == null) {
            instance = new OpenPageManager(context);
        }
        return instance;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
    }
}
