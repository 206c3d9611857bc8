/*
 * A background IntentService that takes the "customMessage" extra from an intent and, when it is
 * non-empty, passes it to the PushHandler singleton's onNotification with null for the two middle
 * arguments.
 */
package com.elnoren.mobile.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class NotificationClickService extends IntentService {
    public NotificationClickService() {
        this("umengService");
    }

    public NotificationClickService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            String customMessage = intent.getStringExtra("customMessage");
            if (!TextUtils.isEmpty(customMessage))
                PushHandler.getInstance().onNotification(this, null, null, customMessage);
        }
    }
}
