/*
 * Wraps one lazily built MediaPlayer and forwards its events to a single listener. The prepared
 * flag gates every control call: openVideo clears it and starts asynchronous preparation, and
 * onPrepared sets it, notifies the listener and starts playback. onError and reset clear the flag
 * again. While playing, progressTask reposts itself each second through a main-looper handler to
 * report the position, and completion, error, reset and release cancel it. After release, the next
 * openVideo or setDisplay builds a fresh player.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * The audio (and video) player of AudioPlayerService: it opens a source, plays, pauses and seeks,
 * and reports to its listener the preparation, the position every second while playing, the
 * buffering, the end and errors.
 */
public class MediaPlayerController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    public interface MediaPlayerListener {
        /** The position played, in milliseconds, every second while playing. */
        void onPlaybackProgress(int playbackProgress);

        void onPlaybackCompleted();

        /** How much of the source is buffered, in percent. */
        void onBufferingUpdate(int percent);

        /** A seek landed at position (milliseconds). */
        void onPositionUpdate(int position);

        void onPrepared();

        void onError();
    }

    public static final long PROGRESS_INTERVAL_MS = 1000L;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer;
    public MediaPlayerListener listener;
    public boolean prepared;

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task keeps rescheduling while paused and only skips the report, until reset,
            // completion or error removes it.
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying() && listener != null) {
                listener.onPlaybackProgress(mediaPlayer.getCurrentPosition());
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public MediaPlayerController(Context context) {
        // The application context is kept, so the controller does not hold on to a passed
        // Activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The player is created once and all of its callbacks are wired to this controller; a finished
     * seek is reported as a position update.
     */
    public final MediaPlayer ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(mp -> {
                if (listener != null) {
                    listener.onPositionUpdate(mp.getCurrentPosition());
                }
            });
        }
        return mediaPlayer;
    }

    /** Opens a file path or a URL; the player starts once it is prepared. */
    public void openVideo(String path) {
        prepared = false;
        MediaPlayer player = ensurePlayer();
        // reset returns a reused player to the idle state, so setDataSource is accepted on a
        // second open.
        player.reset();
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad path fails here synchronously and reaches the listener as onError, while
            // prepared stays false.
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        ensurePlayer().setDisplay(holder);
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            // Removing the task first keeps one progress task queued even when start is called
            // repeatedly.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            // The position is in milliseconds; the landing point arrives later through
            // onPositionUpdate.
            mediaPlayer.seekTo(position);
        }
    }

    public int getDuration() {
        // Duration reads 0 until preparation has finished.
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void reset() {
        prepared = false;
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        // reset clears prepared and cancels the progress task before the player is freed and
        // dropped.
        reset();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
        // Playback starts by itself right after preparation, and the listener sees onPrepared
        // before play begins.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true on completion, so a later start can play again.
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
