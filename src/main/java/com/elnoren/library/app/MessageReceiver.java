package com.elnoren.library.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the messages a MessageHost activity is sent.
 */
public interface MessageReceiver {
    void deliver(Activity activity, int messageCode, Bundle params);
}
