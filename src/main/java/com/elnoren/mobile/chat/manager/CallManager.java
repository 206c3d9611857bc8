/*
 * Holds the audio side of one call: its state, ringtone player, AudioManager and a speaker flag.
 * initAudioManager fills audioManager, and the speaker methods skip the system call while it is
 * null. endCall resets the audio mode and notifies CallAudioHelper, with each audio call wrapped
 * so that a failure is only logged.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.elnoren.mobile.chat.util.CallAudioHelper;

public class CallManager {
    public String callId;

    public enum CallingState {
        CANCED, // 主动拨叫方取消
        NORMAL, // 正常通话结束
        REFUESD, // 被叫方拒绝
        BEREFUESD,// 主动拨叫方,对方拒绝
        UNANSWERED, // 对方无应答
        OFFLINE, // 对方不在线
        NORESPONSE, // 对方没有响应
        BUSY, // 对方忙
        CONNECTING, // 正在连接对方
        CONNECTED, // 双方已经建立连接
        IN_CALL, // VoIP通话建立
        FINISH, // 对方挂断电话
        DISCONNNECTED, // 网络中断断开
        TIMEOUT,// 网络中断，对方无响应
        ERROR,// 网络中断或对方异常错误
        ANSWERING,// 正在应答
    }

    public Context context;
    /**
     * A new instance starts in NORMAL, not in a connecting state.
     */
    public CallingState state = CallingState.NORMAL;
    public MediaPlayer ringtonePlayer;
    public AudioManager audioManager;
    public int ringMode;
    public boolean enabled = false;
    public String peerId;
    public String callerName;
    public boolean speakerOn;

    public CallManager(Context context) {
        this.context = context;
    }

    public CallingState getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void initAudioManager() {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }


    /**
     * The ringtone is stopped only while it is playing. The audio mode goes back to MODE_NORMAL
     * and the microphone is unmuted. Because the catch takes any Throwable, including a null
     * audioManager, CallAudioHelper.onCallEnd still runs.
     */
    public void endCall() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying())
            ringtonePlayer.stop();
        try {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        CallAudioHelper.onCallEnd();
    }

    public void turnOnSpeaker() {
        try {
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is set even when audioManager is null or the call threw, so it records the
        // request, not a confirmed speaker state.
        speakerOn = true;
    }

    public void turnOffSpeaker() {
        try {
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in turnOnSpeaker, the flag changes whatever the AudioManager call did.
        speakerOn = false;
    }

    public void onCallEvent(int code) {

    }
}
