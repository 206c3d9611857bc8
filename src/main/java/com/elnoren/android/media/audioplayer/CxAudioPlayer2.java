/*
 * Wraps one MediaPlayer that plays a single audio source, and reports what happens to one
 * PlayerListener. The source is either a Uri given to prepareUri or a UriCallable handed to a
 * loadTask object. The flags started, prepared, preparing, uriSource and released track the
 * lifecycle, and pause, resume and the MediaPlayer callbacks update them. While it is started, the
 * player holds audio focus and registers a phone-state listener and a headset/Bluetooth receiver,
 * so focus loss, calls, unplugging or disconnect pause it. Focus regain and call end can resume
 * it. Progress is posted on the main-thread handler every second while playing, and release must
 * come last because the prepare, pause, resume and seek calls return early afterwards.
 */
package com.elnoren.android.media.audioplayer;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.elnoren.android.log.LogFacade;

/**
 * 播放器实现AudioFocus支持
 */
public class CxAudioPlayer2 {
    /**
     * Log tag passed to LogFacade when resume fails to prepare.
     */
    public static final String TAG = "Player";

    /**
     * Application context, used for system services, for registering the receiver and for
     * setDataSource.
     */
    public final Context appContext;
    public final MediaPlayer mediaPlayer;
    /**
     * Runs on the main looper; it carries the progress runnable and, on API 26+, the focus-change
     * callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sent with setDataSource only when non-empty; setHeaders replaces its contents.
     */
    public final Map<String, String> headers = new HashMap<>();
    /**
     * Seek requested before a Uri source exists. onPrepared applies it if it lies within the
     * duration, then resets it to 0.
     */
    public int seekPosition;
    public PlayerListener listener;
    /**
     * prepareFromUriSource cancels and replaces it, resume restarts it when the source is not a
     * Uri, and release cancels and drops it.
     */
    public MultipleUnitsTable loadTask;
    public AudioAttributes audioAttributes;
    public int audioStreamType;
    /**
     * Becomes true once prepareUri has set a data source, which blocks any further prepare call.
     * It also decides whether pause and seekTo act on the MediaPlayer directly.
     */
    public boolean uriSource;
    /**
     * Means playback is wanted, not that audio is audible. It is set by prepare and resume, and
     * cleared by pause, completion and release.
     */
    public boolean started;
    /**
     * True between onPrepared and an error or release; position, duration and progress are
     * reported only while it is set.
     */
    public boolean prepared;
    /**
     * Marks a prepareAsync that is still pending, so resume does not issue a second one.
     */
    public boolean preparing;
    public boolean released;
    /**
     * True only when the last focus request was granted; abandonAudioFocus clears it.
     */
    public boolean hasAudioFocus;

    /**
     * All six MediaPlayer callbacks are attached before any data source is set. The stream type is
     * used only for focus requests below API 26.
     */
    public CxAudioPlayer2(@NonNull Context context, @NonNull AudioAttributes audioAttributes, int streamType) {
        appContext = context.getApplicationContext();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);

        this.audioAttributes = audioAttributes;
        this.audioStreamType = streamType;
        mediaPlayer.setAudioAttributes(audioAttributes);
    }

    /**
     * Returns the internal map itself, so edits made through it reach the next prepareUri.
     */
    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    public PlayerListener getListener() {
        return listener;
    }

    public boolean isUriSource() {
        return uriSource;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isReleased() {
        return released;
    }

    //*********************************************************************************************
    // helper methods or functions
    //*********************************************************************************************

    public final void resetState() {

    }

    /**
     * Cancels first, so at most one progress runnable is ever pending. It then reports the
     * position and reposts itself after 1000 ms while started, so the loop stops once started is
     * cleared.
     */
    public final void dispatchProgress() {
        cancelProgress();
        if (!prepared) return;

        int currentPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // Clamps the position to the duration: 61000 against 60000 is reported as 60000.
        if (currentPosition > duration) currentPosition = duration;
        if (listener != null) {
            listener.onProgress(this, currentPosition, duration);
        }
        if (started) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * The same instance must be passed to postDelayed and removeCallbacks for cancelProgress to
     * remove it.
     */
    public final Runnable progressRunnable = () -> dispatchProgress();

    public final void cancelProgress() {
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Returns if focus is already held. On API 26+ the focus request is built once, with the
     * attributes current at that moment, and reused later; lower APIs pass audioStreamType
     * instead. Any result other than GRANTED leaves hasAudioFocus false.
     */
    public final void requestAudioFocus() {
        if (hasAudioFocus) return;

        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest == null) {
                AudioAttributes attrs = this.audioAttributes;
                AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
                if (attrs != null) {
                    builder.setAudioAttributes(attrs);
                }
                focusRequest = builder.setOnAudioFocusChangeListener(audioFocusListener, handler).build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(audioFocusListener, this.audioStreamType, AudioManager.AUDIOFOCUS_GAIN);
        }
        hasAudioFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * On API 26+ it abandons only if a request was built. It clears the flag in every case, so
     * pause and release can both call it.
     */
    public final void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        hasAudioFocus = false;
    }

    public AudioFocusRequest focusRequest;
    /**
     * Marks a pause caused by transient focus loss, so that a later AUDIOFOCUS_GAIN resumes
     * playback; pause() clears it.
     */
    public boolean pausedForFocus;
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedForFocus) {
                        resume();
                    } else {
                        // 如果仍然在播放不作处理
                    }
                    break;

                // Permanent loss pauses without setting pausedForFocus, so a later gain does not
                // restart playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    pause();
                    break;

                // Both transient cases fall through to one path. The flag is set after pause(),
                // because pause() resets pausedForFocus to false.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 正常情况下播放中的音频被通知，需要暂停
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // ducking audio，建议也执行暂停操作
                    pause();
                    // 标记为true，等Gain后可以接着播放
                    pausedForFocus = true;
                    // no break
            }
        }
    };

    /**
     * Set after a wired-headset unplug has paused playback.
     */
    public boolean pausedByHeadset;
    /**
     * Set after a Bluetooth headset disconnect has paused playback.
     */
    public boolean pausedByBluetooth;
    /**
     * The first headset broadcast after registering is taken as the sticky current state and
     * skipped; Bluetooth broadcasts are not sticky, so none is skipped. The headset flag is reset
     * on each registration.
     */
    public boolean ignoreStickyHeadset = true;
    public boolean ignoreStickyBluetooth = false;
    public BroadcastReceiver headsetReceiver;
    /**
     * Returns if a receiver is already registered. pause unregisters it and prepare or resume
     * registers it again, so each resume resets the sticky skip and the first headset broadcast
     * after it is ignored. One receiver handles both the wired and the Bluetooth actions.
     */
    public final void registerHeadsetReceiver() {
        if (headsetReceiver != null) return;
        ignoreStickyHeadset = true;

        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Objects.equals(action, Intent.ACTION_HEADSET_PLUG)) {
                    // Broadcasts without a "state" extra are ignored and do not use up the sticky
                    // skip.
                    if (intent.hasExtra("state")) {
                        if (ignoreStickyHeadset) {
                            // 第一次调用跳过，避免接收之前的广播
                            ignoreStickyHeadset = false;
                            return;
                        }

                        // State 0 means unplugged and pauses playback; 1, meaning plugged, does
                        // nothing, so plugging in never resumes. A missing value reads as -1 and
                        // is ignored.
                        int state = intent.getIntExtra("state", -1);
                        switch (state) {
                            case 0:
                                // pause() unregisters this receiver, so no further headset events
                                // arrive until resume registers it again.
                                pause();
                                pausedByHeadset = true;
                                break;

                            case 1:
                                break;

                            default:
                                break;
                        }
                    }
                } else if (Objects.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    if (intent.hasExtra(BluetoothHeadset.EXTRA_STATE)) {
                        if (ignoreStickyBluetooth) {
                            ignoreStickyBluetooth = false;
                            return;
                        }

                        int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                        switch (state) {
                            // Only a disconnect pauses; connecting does not resume.
                            case BluetoothHeadset.STATE_DISCONNECTED:
                                pause();
                                pausedByBluetooth = true;
                                break;

                            case BluetoothHeadset.STATE_CONNECTED:
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        appContext.registerReceiver(headsetReceiver, filter);
    }

    /**
     * Does nothing when no receiver is registered; the field is cleared either way.
     */
    public final void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            appContext.unregisterReceiver(headsetReceiver);
        }
        headsetReceiver = null;
    }

    /**
     * Once true, registerPhoneListener returns at once; pause and release leave it set, so the
     * listener stays active.
     */
    public boolean phoneListening;
    public boolean pausedByCall;
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            handleCallState(state);
        }
    };
    /**
     * A failing listen call is printed, but phoneListening is still set, so the registration is
     * not attempted again.
     */
    public final void registerPhoneListener() {
        if (phoneListening) return;

        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        phoneListening = true;
    }

    /**
     * A ringing or active call pauses and marks a playing player; idle resumes only when the pause
     * came from a call.
     */
    public final void handleCallState(int state) {
        switch(state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 铃声和通话都结束了
                if (pausedByCall) {
                    resume();
                }
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK: // 接电话
            case TelephonyManager.CALL_STATE_RINGING: // 来电
                // Pauses only a started player. A player that is already paused keeps pausedByCall
                // false, so the call ending does not start it. The flag is set after pause()
                // because pause() clears it.
                if (started) {
                    pause();
                    pausedByCall = true;
                }
                break;

            default:
                break;
        }
    }

    //*********************************************************************************************
    // open api methods
    //*********************************************************************************************

    public int getCurrentPosition() {
        // 0 before preparation, after an error and after release.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // 0 unless prepared, like getCurrentPosition.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * 设置播放头
     * @param headers header name and header value
     */
    public void setHeaders(@Nullable Map<String, String> headers) {
        // Clear-then-putAll replaces the headers rather than merging them; passing null leaves no
        // headers. The change affects only the next setDataSource.
        this.headers.clear();
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public void setListener(@Nullable PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * On API 26+ a focus request that has already been built keeps the attributes it was built
     * with.
     */
    public void setAudioAttributes(@NonNull AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
        mediaPlayer.setAudioAttributes(audioAttributes);
    }

    /**
     * Focus is requested again only while started. Below API 26 the new stream type is used; on
     * API 26+ the existing focusRequest is reused.
     */
    public void setStreamType(int streamType) {
        this.audioStreamType = streamType;
        if (isStarted()) {
            if (hasAudioFocus) {
                abandonAudioFocus();
            }
            requestAudioFocus();
        }
    }

    // should request audio focus here
    public void prepareUri(@NonNull Uri uri) {
        // Only one Uri can be set per player: it returns if released or if a Uri source is already
        // set.
        if (released || uriSource) return;

        try {
            // If a deferred load has already marked the player started, focus and listeners are
            // held, so they are not requested again.
            if (!started) {
                requestAudioFocus();
                registerPhoneListener();
                registerHeadsetReceiver();
            }

            if (!headers.isEmpty()) {
                mediaPlayer.setDataSource(appContext, uri, headers);
            } else {
                mediaPlayer.setDataSource(appContext, uri);
            }
            // The outcome arrives later, in preparedListener or errorListener.
            mediaPlayer.prepareAsync();
            // The flags change only after setDataSource and prepareAsync succeed.
            uriSource = true;
            preparing = true;
            started = true;
            prepared = false;
            if (listener != null) {
                listener.onLoading(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // started is unchanged here, so the registrations made at the top of this call are
            // undone; the phone listener stays.
            if (!started) {
                abandonAudioFocus();
                unregisterHeadsetReceiver();
            }
            if (listener != null) {
                listener.onError2(this, "出错了");
            }
        }
    }

    // should request audio focus
    public void prepareFromUriSource(@NonNull UriCallable callable) {
        // Sets started and prepared to false-ready state for a deferred source. Any earlier
        // loadTask is cancelled before a new one is built from the callable and started.
        if (released || uriSource) return;
        if (!started) {
            requestAudioFocus();
            registerPhoneListener();
            registerHeadsetReceiver();
        }

        uriSource = false;
        started = true;
        prepared = false;
        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new MultipleUnitsTable(this, callable);
        loadTask.start();
        if (listener != null) {
            listener.onLoading(this);
        }
    }

    /**
     * Pauses first, so focus and the receiver are released before the listener hears of the error.
     */
    public void reportError(@Nullable String message) {
        pause();
        if (listener != null) {
            listener.onError2(this, message);
        }
    }

    /**
     * Does nothing unless started. MediaPlayer.pause is called only for a prepared Uri source;
     * during preparation, clearing started is enough to stop onPrepared from starting playback.
     * Focus and the receiver are released, while the phone listener stays.
     */
    public void pause() {
        if (released) return;
        if (!started) return;

        if (uriSource && prepared) {
            mediaPlayer.pause();
        }
        started = false;
        pausedForFocus = false;
        pausedByCall = false;
        abandonAudioFocus();
        resetState();
        unregisterHeadsetReceiver();
        if (prepared) {
            cancelProgress();
        }
        if (listener != null) {
            listener.onPause(this);
        }
    }

    /**
     * If the source is not yet prepared and not still preparing, preparation is started again, or
     * the loading task is restarted for a deferred source. onLoading fires in every branch,
     * including when the player was already prepared.
     */
    public void resume() {
        if (released) return;
        if (started) return;

        // Set first, so a pending prepare starts playback when onPrepared runs.
        started = true;
        requestAudioFocus();
        registerPhoneListener();
        registerHeadsetReceiver();
        if (uriSource) {
            if (prepared) {
                // The isPlaying check avoids calling start on audio that is already playing.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                dispatchProgress();
            } else if (!preparing) {
                // A failure is logged and sent through reportError, which clears started again
                // through pause.
                try {
                    mediaPlayer.prepareAsync();
                    preparing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogFacade.createWriter().e(TAG, "resumePlay", e);
                    reportError("播放失败");
                }
            }
        } else {
            // Restarts the loadTask when the source is deferred; if no task exists, only onLoading
            // fires.
            if (loadTask != null) {
                loadTask.start();
            }
        }
        if (listener != null) {
            listener.onLoading(this);
        }
    }

    /**
     * A Uri source seeks at once. Otherwise the position is stored, and onPrepared applies it.
     */
    public void seekTo(int position) {
        if (released) return;

        if (uriSource) {
            mediaPlayer.seekTo(position);
        } else {
            seekPosition = position;
        }
    }

    /**
     * 释放资源。播放器只能释放一次，之后再播放必须创建新的实例
     */
    public void release() {
        // Runs only once. The flags are cleared before mediaPlayer.release, so late callbacks see
        // released and return.
        if (released) return;

        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        if (prepared) {
            cancelProgress();
        }

        // stop throws IllegalStateException in some player states; that is caught so release
        // always continues.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        started = false;
        uriSource = false;
        prepared = false;
        released = true;

        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The listener gets onRelease even if mediaPlayer.release throws, and is then dropped.
            if (listener != null) {
                listener.onRelease(this);
            }
            listener = null;

            unregisterHeadsetReceiver();
            resetState();
            abandonAudioFocus();
        }
    }

    //*********************************************************************************************
    // listeners
    //*********************************************************************************************

    public final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Callbacks after release are ignored.
            if (released) return;
            prepared = true;
            preparing = false;
            // With a stored 30000 and a duration of 60000, it seeks to 30000. A stored 90000 is
            // dropped. The value is reset to 0 in both cases.
            if (seekPosition > 0) {
                if (seekPosition <= mp.getDuration()) {
                    mediaPlayer.seekTo(seekPosition);
                }
                seekPosition = 0;
            }
            if (listener != null) {
                listener.onPrepared2(CxAudioPlayer2.this);
            }
            // If pause ran during preparation, the player stays prepared but silent.
            if (started) {
                mediaPlayer.start();
            }
            // When not started, this reports one progress event without reposting.
            dispatchProgress();
        }
    };

    public final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    public final MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Refreshes progress right after a seek; if started, this also restarts the
            // once-a-second loop.
            if (released) return;

            if (uriSource) {
                dispatchProgress();
            }
        }
    };

    public final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Reports the event as handled unless the player has been released.
            return !released;
        }
    };

    public final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // After release, returning false leaves the error unhandled, and the completion
            // listener then returns early.
            if (released) return false;

            // Cleared before pause() so that pause skips MediaPlayer.pause on the failed player.
            preparing = false;
            prepared = false;
            pause();
            if (listener != null) {
                listener.onError2(CxAudioPlayer2.this, "what: " + what + " extra: " + extra);
            }
            return true;
        }
    };

    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer ignored) {
            if (released) return;
            // Clears started without calling pause(), so focus and the receiver stay held and no
            // onPause is sent. The rewind to 0 means resume plays from the start.
            started = false;
            mediaPlayer.seekTo(0);
            if (listener != null) {
                listener.onCompletion2(CxAudioPlayer2.this);
            }
        }
    };

    //*********************************************************************************************
    // internal interfaces
    //*********************************************************************************************

    public interface PlayerListener {
        void onCompletion2(@NonNull CxAudioPlayer2 player);

        void onPause(@NonNull CxAudioPlayer2 player);

        /**
         * Fires from both prepare methods and from every resume, including a resume of an already
         * prepared player.
         */
        void onLoading(@NonNull CxAudioPlayer2 player);

        void onPrepared2(@NonNull CxAudioPlayer2 player);

        void onRelease(@NonNull CxAudioPlayer2 player);

        /**
         * The message is either fixed text or the MediaPlayer what/extra codes.
         */
        void onError2(@NonNull CxAudioPlayer2 player, String message);

        /**
         * Positions are in milliseconds, and the current position never exceeds the duration. It
         * fires about once a second while playing, and after prepare and seek.
         */
        void onProgress(@NonNull CxAudioPlayer2 player, int currentPosition, int duration);
    }
}
