package com.elnoren.videoplayer.playermanager;

import am.PlayerListener;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Owns one media player and reports what it does to the player view listening to it (listener) and
 * to the one that listened before it (lastListener, the inline view while a fullscreen copy plays).
 * It also remembers the state a view had when it handed the player over (lastState) and the two
 * player views sharing it (current and last).
 */
public abstract class PlayerManagerBase implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener {
    public Context context;
    public IMediaPlayer mediaPlayer;
    public PlayerListener listener;
    public PlayerListener lastListener;
    public int lastState;
    public Object currentPlayer;
    public Object lastPlayer;
    public String playTag = "";
    public int playPosition = -22;
    public int bufferPoint;
    /** Set on a stand-alone manager: its first seek completion hands it to the views (onRestore). */
    public boolean restoreOnSeek;
    public int videoWidth;
    public int videoHeight;
    /** Each player prepared next plays without sound. */
    public boolean needMute;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Makes the media player this manager drives, with the manager's options set. */
    public abstract IMediaPlayer createPlayer();

    public void initContext(Context context) {
        this.context = context;
    }

    public void prepare(String url, Map<String, String> header, boolean looping, float speed, boolean cache,
                        File cachePath, String overrideExtension) {
        releaseMediaPlayer();
        bufferPoint = 0;
        mediaPlayer = createPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (header != null && !header.isEmpty()) {
            mediaPlayer.setDataSource(context, Uri.parse(url), header);
        } else {
            mediaPlayer.setDataSource(url);
        }
        mediaPlayer.setLooping(looping);
        setSpeed(speed);
        if (needMute) {
            mediaPlayer.setVolume(0f, 0f);
        }
        mediaPlayer.prepareAsync();
    }

    /** Applies the playback speed; the base player has none to set. */
    public void setSpeed(float speed) {
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(long time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return bufferPoint;
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        bufferPoint = 0;
    }

    /** Drops the cached copy of a played stream; this manager plays without a cache, so none is kept. */
    public void clearCache(Context context, File cacheDir, String url) {
    }

    public PlayerListener listener() {
        return listener;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerListener lastListener() {
        return lastListener;
    }

    public void setLastListener(PlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    public int getLastState() {
        return lastState;
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    public Object getCurrentPlayer() {
        return currentPlayer;
    }

    public void setCurrentPlayer(Object currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public Object getLastPlayer() {
        return lastPlayer;
    }

    public void setLastPlayer(Object lastPlayer) {
        this.lastPlayer = lastPlayer;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        bufferPoint = percent;
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (listener == null) {
            return;
        }
        if (restoreOnSeek) {
            // a stand-alone manager has reached the position of the one it replaces
            restoreOnSeek = false;
            listener.onRestore();
        } else {
            listener.onSeekComplete();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }
}
