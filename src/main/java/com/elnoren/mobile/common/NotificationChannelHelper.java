package com.elnoren.mobile.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the app's notification channels (messages, voice calls, to-dos, push and the rest) so
 * the user can set each apart; Android keeps a channel once made, so creating them again is harmless.
 */
public class NotificationChannelHelper {

    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        create(manager, NotificationChannelInfo.CHANNEL_MESSAGE, NotificationManager.IMPORTANCE_HIGH);
        create(manager, NotificationChannelInfo.CHANNEL_VOICE_CALL, NotificationManager.IMPORTANCE_HIGH);
        create(manager, NotificationChannelInfo.CHANNEL_TODO, NotificationManager.IMPORTANCE_DEFAULT);
        create(manager, NotificationChannelInfo.CHANNEL_VPUSH, NotificationManager.IMPORTANCE_DEFAULT);
        create(manager, NotificationChannelInfo.CHANNEL_DEFAULT, NotificationManager.IMPORTANCE_LOW);
    }

    private static void create(NotificationManager manager, NotificationChannelInfo info, int importance) {
        NotificationChannel channel = new NotificationChannel(info.getChannelId(), info.getChannelName(), importance);
        channel.setDescription(info.getChannelDescription());
        manager.createNotificationChannel(channel);
    }
}
