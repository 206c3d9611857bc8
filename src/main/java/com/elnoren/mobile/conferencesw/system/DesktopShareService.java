/*
 * Runs the desktop-share foreground service and shows the notification that keeps it in the
 * foreground; tapping the notification reopens the online lesson screen. onCreate stores the
 * NotificationManager before anything else runs. On API 26+, a() uses that manager to register the
 * channel, so a() depends on onCreate having run first. a() and onDestroy share NOTIFICATION_ID,
 * so onDestroy removes the same notification that startForeground posted.
 */
package com.elnoren.mobile.conferencesw.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zalveto.rtcengine.service.ZalveToDesktopService;

@NBSInstrumented
public class DesktopShareService extends ZalveToDesktopService {


    public NotificationManager notificationManager;

    /**
     * Used both as the channel id and as the channel's user-visible name.
     */
    public final static String CHANNEL_ID = "ZALVETO_DESK_SHARE";
    /**
     * Must stay the same for startForeground in a() and cancel in onDestroy, or the notification
     * would outlive the service.
     */
    public final static int NOTIFICATION_ID = 111;

    @Override
    public void a() {
        Intent intent = new Intent(this, LesssonOnlineActivitySw.class);
        intent.putExtra("fromPop", true);
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one; NEW_TASK is required because the intent is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(this.getResources(), R.drawable.ic_launcher_study))
                .setSmallIcon(R.drawable.ic_launcher_study)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText("桌面共享中......")
                .setWhen(System.currentTimeMillis());

        // On API 26+ a notification without a channel is not shown, so the builder is tied to the
        // channel registered just below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, but with vibration and sound switched off, so the ongoing share
            // notice stays silent.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        // Promotes the service to the foreground with the built notification.
        startForeground(NOTIFICATION_ID, builder.build());
    }

   @Override
    public void onCreate() {
        // Fetched before the superclass's onCreate, so the manager is already set for any later
        // call to a().
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel uses the same id that was passed to startForeground.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
