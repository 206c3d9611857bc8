/*
 * Runs a started service that posts one notification and promotes itself to the foreground with
 * it. The static start helper packs the title, content, channel id and an optional PendingIntent
 * into the intent extras. onStartCommand stores those extras in a field and then calls
 * showNotification, which reads them back. onCreate runs first and sets the notification manager
 * field that showNotification posts through. stop ends the service, and onDestroy cancels the
 * notification under the same id.
 */
package com.elnoren.mobile.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class CommonNotificationService extends Service {
    /**
     * Extras of the most recent non-null start intent. A null intent leaves the previous value in
     * place, and while this is null showNotification uses its defaults.
     */
    public Bundle extras;
    public static final String extraTitle = "title";
    public static final String extraContent = "content";
    public static final String extraPendingIntent = "PendingIntent";
    public static final String extraChannelId = "CHANNEL_ID";
    /**
     * A string resource id reused as a fixed notification id, so every show replaces the same
     * notification and onDestroy cancels exactly that one.
     */
    public int notificationId = R.string.notification_record_start;
    public NotificationManager notificationManager;


    public static void start(Context context, String title, String content, String channelId,
                             PendingIntent pendingIntent) {
        // When ImageLoader2.isRestricted reports true, no intent is sent and the service is not
        // started.
        if (ImageLoader2.isRestricted(context)) {
            return;
        }
        Intent intent = new Intent(context, CommonNotificationService.class);
        intent.putExtra(extraTitle, title);
        intent.putExtra(extraContent, content);
        intent.putExtra(extraChannelId,channelId);
        // The PendingIntent extra is added only when one is given; otherwise showNotification
        // reads null and the notification has no content intent.
        if (pendingIntent != null) {
            intent.putExtra(extraPendingIntent, pendingIntent);
        }
        context.startService(intent);
    }

    public static void stop(Context context) {
        // The same ImageLoader2.isRestricted check as start, so a restricted context can neither
        // start nor stop the service through these helpers.
        if (ImageLoader2.isRestricted(context)) {
            return;
        }
        Intent intent = new Intent(context, CommonNotificationService.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // showNotification posts through this cached field, and onStartCommand always comes after
        // onCreate, so it is set by then.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            this.extras = intent.getExtras();
        }
        int res = super.onStartCommand(intent, flags, startId);
        // This runs on every start command, so each start call rebuilds and reposts the
        // notification with the new extras.
        showNotification();

        return res;
    }

    public final void showNotification() {
        // The default title is the app name with a "running" suffix and is used only when no
        // extras arrived; the content copies it.
        String title = getString(R.string.app_name_study) + "正在运行";
        String content = title;
        PendingIntent pendingIntent = null;
        String channelId = null;

        if (extras != null) {
            // Once extras exist, every value comes straight from them, so a start call with a null
            // title or content gives null text rather than the defaults.
            title = extras.getString(extraTitle);
            content = extras.getString(extraContent);
            pendingIntent = (PendingIntent) extras.getParcelable(extraPendingIntent);
            channelId = extras.getString(extraChannelId);
        }
        if (channelId == null) {
            channelId = NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The notification title doubles as the channel's visible name. Creating a channel
            // whose id already exists does not reset its importance, so later starts cannot change
            // these settings for that id.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A local lookup shadows the field for channel creation only; the notify call below
            // still goes through the field set in onCreate.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher_study))
                .setSmallIcon(R.drawable.ic_launcher_study)
                .setTicker(content)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false).setAutoCancel(true).build();
        // Assigning flags replaces every flag the builder set, auto-cancel included, and leaves
        // only FLAG_NO_CLEAR, so the user cannot clear the notification.
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(notificationId, notification);
        // Going to the foreground with the same id and notification ties the posted notification
        // to the service's foreground state.
        startForeground(notificationId, notification);
    }
}
