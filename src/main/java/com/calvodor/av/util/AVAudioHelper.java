/*
 * Plays call tones through one MediaPlayer held by a lazily created singleton: a looping ringback
 * tone, a looping ringing tone and a single hangup tone. startRingTone first broadcasts a stop
 * request to music players. It then dispatches by type to a play method. That method sets the
 * audio mode to normal, resets the shared player, sets the ring stream and looping, picks a
 * source, and then prepares and starts the player synchronously. Because every play method resets
 * the same player, starting a tone replaces any tone already playing, and stopAudioPlayer halts
 * the current one.
 */
package com.calvodor.av.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.calvodor.av.ZalveToAVManager;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.IOException;

public class AVAudioHelper {
    private final static String TAG = AVAudioHelper.class.getSimpleName();

    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private static final int DIAL_TONE_LENGTH_MS = 200;
    private static final int DIAL_TONE_RELATIVE_VOLUME_60 = 60;
    private static final int DIAL_TONE_RELATIVE_VOLUME_80 = 80;
    private static final int DIAL_TONE_RELATIVE_VOLUME_100 = 100;

    private static final String PLAY_RINGBACK_PATH = "zalveto_av_ring.mp3";
    private static final String PLAY_RINGING_PATH = "zalveto_av_ring.mp3";
    private static final String PLAY_HANGUP_PATH = "zalveto_av_hangup.mp3";

    public static final int RING_TYPE_RINGBACK = 1;
    public static final int RING_TYPE_NEWCALL = 2;
    static final int RING_TYPE_HANGUP = 3;

    /**
     * Created once in the constructor and reused for every tone; the reset() at the start of each
     * play method returns it to the idle state so a new data source can be set.
     */
    private MediaPlayer mMediaPlayer = null;

    private static AVAudioHelper mInstance = null;
    /**
     * Creates the instance on the first call; the constructor is private, so every caller shares
     * this one player.
     */
    public static AVAudioHelper getInstance() {
        if(mInstance == null) {
            mInstance = new AVAudioHelper();
        }
        return mInstance;
    }

    private AVAudioHelper() {
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * 播放挂断音
     */
    private void playHandup() {
        ZalveToLog.d(TAG, "----------playHandup--begin----------");
        setModeToNormal();
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(false);
        AssetFileDescriptor afd = null;
        try {
            afd = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_HANGUP_PATH);
            // The tone plays only when the asset opened with a descriptor and a non-zero length;
            // otherwise nothing is played, which is also the outcome of an IOException.
            if (afd != null && afd.getFileDescriptor() != null && afd.getLength() > 0) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

        } catch (IOException e) {
            ZalveToLog.w(TAG, "playHandup--exception, info=" + e.getMessage());
        } finally {
            // The descriptor is closed whether or not playback started, after setDataSource and
            // prepare have used it.
            closeAssetFd(afd);
        }

        ZalveToLog.d(TAG, "----------playHandup--end----------");
    }

    /**
     * 播放回铃音
     */
    private void playRingBack() {
        ZalveToLog.d(TAG, "----------playRingBack--begin----------");
        setModeToNormal();
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(true);

        // 1、先使用自定义的呼出铃声
        boolean founded = false;
        // The source is chosen in three steps: the asset named by the manager's out-call ring
        // setting, then the bundled ring asset, then the system default ringtone; founded records
        // whether an asset descriptor passed the checks.
        AssetFileDescriptor afd = null;
        try {
            String outCallRing = ZalveToAVManager.getInstance().getOutCallRing();
            if(!TextUtils.isEmpty(outCallRing)) {
                afd = ZalveTo.getContext().getResources().getAssets().openFd(outCallRing);
                if (afd != null && afd.getFileDescriptor() != null && afd.getLength() > 0) {
                    founded = true;
                }
            }
        } catch (Exception e) {
            ZalveToLog.w(TAG, "playRingBack--1--exception, info=" + e.getMessage());
        }

        // 2、找不到，再使用RKCloudSDK提供的默认呼出铃声
        if(!founded) {
            // Closes a custom asset that opened but failed the length check, so it is not leaked
            // when afd is reassigned to the bundled asset.
            closeAssetFd(afd);
            afd = null;
            try {
                afd = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_RINGBACK_PATH);
                if (afd != null && afd.getFileDescriptor() != null && afd.getLength() > 0) {
                    founded = true;
                }
            } catch (Exception e) {
                ZalveToLog.w(TAG, "playRingBack--2--exception, info=" + e.getMessage());
            }
        }

        // 否则，使用系统提供
        try {
            // When founded is false, afd may still hold a descriptor that failed the checks; it is
            // ignored here and closed in finally.
            if (founded) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {    // ringtone uri
                mMediaPlayer.setDataSource(ZalveTo.getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            ZalveToLog.w(TAG, "playRingBack--3--exception, info=" + e.getMessage());
        } finally {
            closeAssetFd(afd);
        }

        ZalveToLog.d(TAG, "----------playRingBack--end----------");
    }

    /**
     * 播放来电铃声
     */
    private void playRinging() {
        ZalveToLog.d(TAG, "----------playRinging--begin----------");
        setModeToNormal();
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setLooping(true);

        // 1、先使用自定义的呼入铃声
        boolean founded = false;
        // Same three-step choice as the ringback, starting from the manager's in-call ring
        // setting; both bundled defaults name the same ring asset.
        AssetFileDescriptor afd = null;
        try {
            String inCallRing = ZalveToAVManager.getInstance().getInCallRing();
            if(!TextUtils.isEmpty(inCallRing)) {
                afd = ZalveTo.getContext().getResources().getAssets().openFd(inCallRing);
                if (afd != null && afd.getFileDescriptor() != null && afd.getLength() > 0) {
                    founded = true;
                }
            }
        } catch (Exception e) {
            ZalveToLog.w(TAG, "playRinging--1--exception, info=" + e.getMessage());
        }

        // 2、找不到，再使用RKCloudSDK提供的默认呼入铃声
        if(!founded) {
            closeAssetFd(afd);
            afd = null;
            try {
                afd = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_RINGING_PATH);
                if (afd != null && afd.getFileDescriptor() != null && afd.getLength() > 0) {
                    founded = true;
                }
            } catch (Exception e) {
                ZalveToLog.w(TAG, "playRinging--2--exception, info=" + e.getMessage());
            }
        }

        // 否则，使用系统提供
        try {
            if (founded) {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {    // ringtone uri
                mMediaPlayer.setDataSource(ZalveTo.getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            ZalveToLog.w(TAG, "playRinging--3--exception, info=" + e.getMessage());
        } finally {
            closeAssetFd(afd);
        }

        ZalveToLog.d(TAG, "----------playRinging--end----------");
    }

    /**
     * 设置模式为Normal
     */
    private void setModeToNormal() {
        // Runs before every tone, so the system audio mode is MODE_NORMAL whenever a tone starts,
        // whatever mode was set before.
        final AudioManager audioManager = (AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Null-tolerant close used on every play path; a failure to close is only logged.
     */
    private void closeAssetFd(AssetFileDescriptor afd) {
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
                ZalveToLog.w(TAG, "closeAssetFd--exception, info=" + e.getMessage());
            }
        }
    }

    /**
     * 通知系统播放器停止播放
     */
    private void stopSystemMusicPlayer() {
        // Asks any music player listening for this action to stop, so its audio does not mix with
        // the tone.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "stop");
        ZalveTo.getContext().sendBroadcast(intent);
    }

    /**
     * 播放指定类型的铃声
     * @param type 铃声类型：回铃、来电或挂断
     */
    public void startRingTone(final int type) {
        // The stop broadcast goes out for every type; an unknown type sends it and plays nothing.
        stopSystemMusicPlayer();
        switch (type) {
            case RING_TYPE_RINGBACK:
                playRingBack();
                break;
            case RING_TYPE_NEWCALL:
                playRinging();
                break;
            case RING_TYPE_HANGUP:
                playHandup();
                break;
        }
    }

    /**
     * 停止播放振铃、回铃或者挂断音
     */
    public void stopAudioPlayer() {
        ZalveToLog.d(TAG, "----------stopAudioPlayer--begin----------");
        // Only a playing player is stopped; a hangup tone that already finished, or a player that
        // failed to start, is left as is, and the next play method resets it anyway.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            try {
                ZalveToLog.d(TAG, "----------stopAudioPlayer--realy 1----------");
                mMediaPlayer.stop();
                ZalveToLog.d(TAG, "----------stopAudioPlayer--realy 2----------");
            } catch (Exception e) {
                ZalveToLog.d(TAG, "stopAudioPlayer--exception info:" + e.getMessage());
            }
        }
        ZalveToLog.d(TAG, "----------stopAudioPlayer--end----------");
    }

}
