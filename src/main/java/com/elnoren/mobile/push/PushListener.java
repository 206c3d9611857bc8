/*
 * Lower-level receiver PushHandler forwards raw messages and custom notifications to.
 */
package com.elnoren.mobile.push;

import android.content.Context;

public interface PushListener {
    void onMessage(Context context, String message);

    void onNotification(Context context, String title, String message, String customerMessage);
}
