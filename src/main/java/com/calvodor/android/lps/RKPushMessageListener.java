package com.calvodor.android.lps;

/** Hears what the LPS connection of one service type brings: messages, the broker's sign-in answer and state changes. */
public interface RKPushMessageListener {
    void onReciveMessage(String type, String message);

    void onReciveAuthResult(String type, boolean success);

    void onConnectionChange(String type, ConnectState state);
}
