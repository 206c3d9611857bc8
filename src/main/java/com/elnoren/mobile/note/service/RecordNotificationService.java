/*
 * Runs as a foreground service that shows a "recording" notification for as long as it lives.
 * onCreate looks up the NotificationManager and posts the notification at once, then promotes the
 * service to the foreground under the same id; onDestroy cancels that notification. The service
 * cannot be bound, and tapping the notification sends a start command back to this same service.
 */
package com.elnoren.mobile.note.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NotificationChannelInfo;

public class RecordNotificationService extends Service {
    public static final String TAG = "NotificationService";
    /**
     * A string resource id is reused as the notification id, so notify, startForeground and cancel
     * all refer to the one notification.
     */
    public int notificationId = R.string.notification_record_start;

    public NotificationManager notificationManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before startRecordNotification, which posts through it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        startRecordNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted in onCreate, so later start commands, including taps on the
        // notification, do not post it again.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the notification by the same id it was posted under.
        if (null != notificationManager) {
            notificationManager.cancel(notificationId);
        }
    }

    public final void startRecordNotification() {
        // The tap target is this service itself, so a tap only reaches onStartCommand.
        Intent mNotificationIntent = new Intent(this, RecordNotificationService.class);
        // Wraps the Service intent through getService. Newer Android versions require
        // FLAG_IMMUTABLE or FLAG_MUTABLE here.
        PendingIntent mPendingIntent = PendingIntent.getService(this, 0, mNotificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        Notification mNotification =
                new NotificationCompat.Builder(this, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
                        .setSmallIcon(R.drawable.ic_launcher_study)
                        .setTicker("正在录音")
                        .setContentTitle(getString(R.string.app_name_study)
                                + getString(R.string.notification_record_start))
                        .setContentText("正在运行")
                        .setContentIntent(mPendingIntent).build();
        // Both calls use the same id, so posting and promoting to the foreground show a single
        // notification.
        notificationManager.notify(notificationId, mNotification);
        startForeground(R.string.notification_record_start, mNotification);
    }


}
