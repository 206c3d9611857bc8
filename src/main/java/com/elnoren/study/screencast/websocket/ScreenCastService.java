/*
 * Runs as a started foreground service that keeps a server connection open while a teacher screen
 * cast may be active. onStartCommand posts the ongoing notification, marks ScreenCastStarter as
 * started and opens a connection through ConnectionFactory for the current account's puid. If
 * ClassCastScreenManager already reports status 1, casting begins at once. Casting ends when the
 * manager ticks progress 0, and the service then stops itself unless ClassroomSyncManager is still
 * subscribed; it also stops itself when the connection reports a failed state. onDestroy undoes
 * startup: it clears the started flag, drops the notification and closes the connection, which
 * also stops any cast.
 */
package com.elnoren.study.screencast.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libraryscreencast.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ProgressListener;
import com.elnoren.study.screencast.websocket.core.ConnectionState;

import screencast.classroom.ClassroomSyncManager;
import screencast.classroom.ScreenCastStarter;
import screencast.classroom.TeacherScreenCastSender;

import app.stomp.ConnectionFactory;
import app.stomp.ScreenCastConnection;

import app.screencast2.ScreencastListener;

/**
 * desc:推屏服务，以前台服务的方式运行，并使用 websocket 与服务器保持长连接。
 */
public class ScreenCastService extends Service {
    public static final String TAG = ScreenCastService.class.getSimpleName();
    public static final String CHANNEL_ID = "elnoren_screen_cast_id";
    public static final String CHANNEL_NAME = "示例应用";
    /**
     * Both the notify call and startForeground use this id, so the foreground notification
     * replaces the one just posted instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 0x1001;
    public ScreenCastConnection connection;
    /**
     * Progress 0 from ClassCastScreenManager ends the cast, and the service itself stays alive
     * only while ClassroomSyncManager still has a subscription.
     */
    public ProgressListener screenListener = new ProgressListener() {
        @Override
        public void onTick(int progress) {
            if (progress == 0) {
                stopScreenCast();
                if (!ClassroomSyncManager.getInstance().isSubscribed()) {
                    stopSelf();
                }
            }
        }
    };
    /**
     * Only a failed state acts, while open and disconnected are just logged; stopSelf leads to
     * onDestroy, which closes the connection.
     */
    public ScreencastListener connectionListener = new ScreencastListener() {
        @Override
        public void onPacket(ConnectionState packet) {
            if (packet.isOpen()) {
                LogFacade.createWriter().d(TAG, "ws connect");
            } else if (packet.isDisconnected()) {
                LogFacade.createWriter().d(TAG, "ws disconnect:" + packet.getMessage());
            } else if (packet.isFailed()) {
                stopSelf();
            }

        }
    };
    public TeacherScreenCastSender castSession;
    public String userId;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ScreenCastStarter.getInstance().setStarted(false);
        stopForeground(true);
        closeConnection();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification goes first because a service started for the foreground must call
        // startForeground promptly.
        startForegroundNotification();
        ScreenCastStarter.getInstance().setStarted(true);
        startConnection();
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so the connection is reopened only by a new start.
        return START_NOT_STICKY;
    }

    /**
     * 关闭网络连接。
     */
    public final void closeConnection() {
        // The cast is stopped before ConnectionFactory disconnects, and connection is cleared so
        // that a later startConnection takes a fresh one.
        if (connectionListener != null)
            connection.removeListener(connectionListener);
        stopScreenCast();
        ConnectionFactory.getInstance().disconnect();
        connection = null;
    }

    /**
     * 建立网络连接。
     */
    public final void startConnection() {
        userId = AccountManager.getInstance().getAccount().getPuid();
        connection = ConnectionFactory.getInstance().connect(userId);
        connection.addListener(connectionListener);
        // Casting starts here only when ClassCastScreenManager reports status 1; otherwise the
        // connection just stays open.
        if (ClassCastScreenManager.getInstance().getStatus() == 1) {
            startScreenCast();
        }
    }

    /**
     * 开启前台服务的通知
     */
    public final void startForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26. This channel is high importance but silent,
        // with no vibration or lights, and it is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(ScreenCastService.CHANNEL_ID, ScreenCastService.CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setName(ScreenCastService.CHANNEL_NAME);
            channel.setDescription("");
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.enableLights(false);
            notificationManager.createNotificationChannel(channel);
        }
        String title = "课程服务";
        String content = "课程服务正在后台运行";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ScreenCastService.CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        builder.setSmallIcon(R.drawable.study_screencast_ic_launcher);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * 开启推屏。
     */
    public final void startScreenCast() {
        // An existing sender is reused, but registerListeners and addListener still run on every
        // call.
        if (castSession == null)
            castSession = new TeacherScreenCastSender(userId);
        castSession.registerListeners();
        ClassCastScreenManager.getInstance().addListener(screenListener);
    }

    /**
     * 结束推屏
     */
    public final void stopScreenCast() {
        if (castSession != null) {
            // The sender is released and cleared so that the next startScreenCast builds a new one
            // for the current userId.
            castSession.release();
            castSession = null;
        }
        ClassCastScreenManager.getInstance().removeListener(screenListener);
    }

}
