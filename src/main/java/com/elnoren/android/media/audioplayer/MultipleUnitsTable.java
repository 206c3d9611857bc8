package com.elnoren.android.media.audioplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Resolves the audio's Uri in the background (UriCallable) and hands it to the player on the main
 * thread; a failure or an empty answer is reported to the player as an error. start again after
 * a failure retries; cancel drops any answer still to come.
 */
public class MultipleUnitsTable {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final CxAudioPlayer2 player;
    public final UriCallable callable;
    public boolean running;
    public boolean delivered;
    public volatile boolean canceled;

    public MultipleUnitsTable(CxAudioPlayer2 player, UriCallable callable) {
        this.player = player;
        this.callable = callable;
    }

    public void start() {
        if (running || delivered || canceled) {
            return;
        }
        running = true;
        new Thread(() -> {
            Uri uri = null;
            Exception error = null;
            try {
                uri = callable.execute();
            } catch (Exception e) {
                error = e;
            }
            final Uri result = uri;
            final Exception failure = error;
            mainHandler.post(() -> {
                running = false;
                if (canceled) {
                    return;
                }
                if (result != null) {
                    delivered = true;
                    player.prepareUri(result);
                } else {
                    player.reportError(failure != null ? "播放失败" : "播放地址为空");
                }
            });
        }, "audio-uri").start();
    }

    public void cancel() {
        canceled = true;
    }
}
