/*
 * Holds a shared enabled flag that starts true, behind a lazily created single instance; enable()
 * sets it true again.
 */
package com.elnoren.mobile.chat.manager;

public class ChatStateHolder {
    public boolean enabled = true;

    public static ChatStateHolder instance;

    public static ChatStateHolder getInstance() {
        if (instance == null) {
            instance = new ChatStateHolder();
        }
        return instance;
    }

    public void onStart() {
    }

    public void enable() {
        enabled = true;
    }
}
