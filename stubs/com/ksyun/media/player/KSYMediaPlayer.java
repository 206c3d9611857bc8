// Stand-in for the KSYun player SDK (com.ksyun.media.player): a player with no decoder; preparing ends in an error once its connection time is up.
package com.ksyun.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;

/**
 * Player that records its source and listeners: prepareAsync posts one delayed callback on its own
 * main-looper Handler which, unless stop, reset or release has cleared the preparing flag, reports
 * error what 1, extra -1004, then calls the completion listener when the error listener is absent
 * or returns false. Unlike the real KSYun player, start plays nothing, isPlaying stays false,
 * getters give 0 (aspect 1:1), and the prepared, buffering, seek, size and info listeners are
 * stored but never called.
 */
public class KSYMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean preparing;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    static final long CONNECT_TIMEOUT_MS = 10_000;
    private OnInfoListener onInfo;

    public void setDataSource(String path) throws java.io.IOException {
        dataSource = path;
    }

    public void setDataSource(String path, Map<String, String> headers) throws java.io.IOException {
        dataSource = path;
    }

    public void setDataSource(Context context, Uri uri) {
        dataSource = String.valueOf(uri);
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        dataSource = String.valueOf(uri);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setScreenOnWhilePlaying(boolean on) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setVolume(float left, float right) {
    }

    /** There is no decoder here: preparing ends in an error on the main thread, after the time a player gives a network source to connect. */
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        preparing = true;
        main.postDelayed(() -> {
            if (preparing) {
                preparing = false;
                OnErrorListener l = onError;
                if (l == null || !l.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO)) {
                    if (onCompletion != null) {
                        onCompletion.onCompletion(this);
                    }
                }
            }
        }, CONNECT_TIMEOUT_MS);
    }

    public void start() {
    }

    public void pause() {
    }

    /**
     * Clears only the flag: the queued callback still runs, finds it false and does nothing.
     */
    public void stop() {
        preparing = false;
    }

    public void reset() {
        preparing = false;
        dataSource = null;
        // Null removes every pending post of this player's own Handler, so the error never comes.
        main.removeCallbacksAndMessages(null);
    }

    public void release() {
        reset();
        onPrepared = null;
        onCompletion = null;
        onBufferingUpdate = null;
        onSeekComplete = null;
        onVideoSizeChanged = null;
        onError = null;
        onInfo = null;
    }

    public boolean isPlaying() {
        return false;
    }

    public void seekTo(long ms) {
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdate = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekComplete = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChanged = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    public enum KSYReloadMode {
        KSY_RELOAD_MODE_FAST, KSY_RELOAD_MODE_ACCURATE
    }

    public interface OnAudioPCMListener {
        void onAudioPCMAvailable(IMediaPlayer mp, java.nio.ByteBuffer buffer, long timestamp, int channels,
                                 int samplerate, int fmt);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public KSYMediaPlayer build() {
            return new KSYMediaPlayer();
        }
    }

    private KSYMediaPlayer() {
    }

    public void setTimeout(int prepareTimeout, int readTimeout) {
    }

    public void setBufferTimeMax(float seconds) {
    }

    public void setVideoScalingMode(int mode) {
    }

    public void setOnAudioPCMAvailableListener(OnAudioPCMListener listener) {
    }

    public void seekTo(long ms, boolean accurate) {
        seekTo(ms);
    }

    public void setSpeed(float speed) {
    }

    /** Stops and drops the source, keeping the listeners. */
    public void softReset() {
        reset();
    }

    /** No frame is ever decoded here. */
    public android.graphics.Bitmap getScreenShot() {
        return null;
    }

    public void reload(String path, boolean flushBuffer) {
        reload(path, flushBuffer, KSYReloadMode.KSY_RELOAD_MODE_FAST);
    }

    /** Opens another source: like a new prepare, it ends in an error here. */
    public void reload(String path, boolean flushBuffer, KSYReloadMode mode) {
        dataSource = path;
        prepareAsync();
    }
}
