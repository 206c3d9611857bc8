/*
 * Keeps audio playback in a foreground service whose notification shows the title of the audio
 * being played. A bound client gets the LocalBinder from onBind and calls attachPlayer, which adds
 * the playlist listener and shows the first notification; later onItemAdded callbacks refresh its
 * text. The first update calls startForeground and sets foregroundStarted, and later updates
 * repost through NotificationManager under the same notificationId, which replaces the shown
 * notification. detachPlayer removes the listener and drops the foreground state, clearing the
 * flag so the next attach starts foreground again.
 */
package com.elnoren.android.media.audioplayer.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.elnoren.android.media.audioplayer.Audio;
import com.elnoren.android.media.audioplayer.CxAudioPlayer;
import com.elnoren.android.media.audioplayer.PlaylistListener;
import com.elnoren.android.media.audioplayer.R;

/**
 * The whole class needs API 26 because NotificationChannel and the channel-taking
 * Notification.Builder constructor only exist from Android O.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class AudioPlaybackForegroundService extends Service {
    /**
     * The channel created in startForegroundNotification and both notification builders share this
     * id, so they must match for the notification to land in that channel.
     */
    public static final String CHANNEL_ID = "cx-audio-player";
    public static final String CHANNEL_NAME = "Audio Player";

    /**
     * startForeground and notify use the same id, so postNotification replaces the foreground
     * notification instead of adding a second one.
     */
    public final int notificationId = 0xff01;
    /**
     * updateNotification checks this to choose between startForeground and a plain notify;
     * stopPlaybackNotification resets it.
     */
    public boolean foregroundStarted = false;
    public final LocalBinder binder = new LocalBinder();

    // Refreshes the notification text with the title of the reported audio
    public final PlaylistListener playerListener = new PlaylistListener() {
        @Override
        public void onItemAdded(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
            updateNotification(audio.getTitle());
        }

        @Override
        public void onItemRemoved(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {

        }

        @Override
        public void onItemChanged(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
        }

        @Override
        public void onItemSelected(@NonNull CxAudioPlayer player, int index, @NonNull Audio audio) {
        }
    };

    /**
     * A null title still shows the notification, just without content text. The flag is set only
     * after startForegroundNotification returns, so if that call throws, the next update tries
     * startForeground again.
     */
    public final void updateNotification(@Nullable String title) {
        if (!foregroundStarted) {
            startForegroundNotification(title);
            foregroundStarted = true;
        } else {
            postNotification(title);
        }
    }

    /**
     * Rasterizes the drawable at its intrinsic size onto an ARGB_8888 bitmap. Bitmap.createBitmap
     * throws when the width or height is zero or less, which is what drawables without an
     * intrinsic size report.
     */
    public final Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the notification's small icon from the app's launcher icon. Any failure, such as an
     * unsized drawable, is printed and null is returned.
     */
    public final Icon createAppIcon() {
        final Context context = getApplicationContext();
        final PackageManager packageManager = context.getPackageManager();
        Icon appIcon = null;

        try {
            appIcon = Icon.createWithBitmap(drawableToBitmap(packageManager.getApplicationIcon(getPackageName())));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Subscribes to the player's changes and shows the notification at once with the current
     * audio's title, or with no text when there is no current audio.
     */
    public final void registerPlayer(CxAudioPlayer player) {
        player.addChangeListener(playerListener);

        Audio audio = player.getCurrentAudio();
        updateNotification(audio != null ? audio.getTitle() : null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, and clients use it to attach and detach
        // players.
        return binder;
    }

    /**
     * Registers the channel before posting, because the notification is built against CHANNEL_ID.
     * Re-creating a channel that already exists keeps the settings the user has changed.
     */
    public final void startForegroundNotification(@Nullable String title) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setName(CHANNEL_NAME);
        channel.setDescription(getString(R.string.cx_audio_player_audio_play));
        // Sound, vibration and lights are turned off so that each title change updates quietly
        // even at IMPORTANCE_HIGH.
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.enableLights(false);

        notificationManager.createNotificationChannel(channel);

        // Tapping the notification opens the app's launch activity. postNotification builds the
        // same intent with request code 0, so both notifications carry an equal PendingIntent.
        Intent targetIntent = getApplication().getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);

        startForeground(notificationId, new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(getString(R.string.cx_audio_player_playing))
                .setContentText(title)
                .setSmallIcon(createAppIcon())
                .setContentIntent(pendingIntent)
                .build());
    }

    /**
     * Removes the notification together with the foreground state and clears the flag, so the next
     * update goes through startForeground again.
     */
    public final void stopPlaybackNotification() {
        stopForeground(STOP_FOREGROUND_REMOVE);
        foregroundStarted = false;
    }

    /**
     * Rebuilds the whole notification with the new title. It relies on the channel that
     * startForegroundNotification created, since updateNotification runs that first.
     */
    public final void postNotification(String title) {
        Intent targetIntent = getApplication().getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(createAppIcon())
                .setContentTitle(getString(R.string.cx_audio_player_playing))
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                notificationId,
                notification
        );
    }

    /**
     * Its methods run on the enclosing service instance, so a client bound in the same process
     * drives the service directly.
     */
    public class LocalBinder extends Binder {
        public void attachPlayer(@NonNull CxAudioPlayer player) {
            registerPlayer(player);
        }

        /**
         * The listener is removed before the notification is stopped, so no late onItemAdded can
         * start foreground again after the detach.
         */
        public void detachPlayer(@NonNull CxAudioPlayer player) {
            player.removeChangeListener(playerListener);
            stopPlaybackNotification();
        }
    }
}
