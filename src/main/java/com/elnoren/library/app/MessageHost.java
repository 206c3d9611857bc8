package com.elnoren.library.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that other screens can send coded messages to; its fragments listen through
 * MessageReceivers.
 */
public interface MessageHost {
    void addMessageReceiver(MessageReceiver receiver);

    void removeMessageReceiver(MessageReceiver receiver);

    void sendMessage(int messageCode, Bundle params);

    /** The activity opened before this one, or null. */
    Activity previousActivity();
}
