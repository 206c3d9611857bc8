/*
 * Applies a control command from the page to a voice live. execute decodes the JSON with Gson into
 * VoiceControl, then checks that liveId matches the live held by the floating player for type 1 or
 * the VoiceLivePlayer singleton for type 2, showing a toast and stopping on a mismatch. For the
 * floating type it only reopens VoiceActivity with the stored params. For every other type, the
 * control code, compared against CCEnum ordinals, drives the VoiceLivePlayer singleton.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.voicelive.ControlConfig;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.live.voicelive.VoiceControl;
import com.elnoren.mobile.live.voicelive.VoiceLivePlayer;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import app.content.GsonHolder;

/**
 * 录音直播控制协议
 */
@Protocol(name = "CLIENT_VOICE_LIVE_CONTROL")
public class VoiceLiveControlProtocol2 extends BaseJsExecutor {

    public VoiceLiveControlProtocol2(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsonString) {
        // A finishing activity ends the call before parsing, so no toast appears and no activity
        // starts.
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        VoiceControl control = GsonHolder.gson().fromJson(jsonString, VoiceControl.class);
        if (control == null) {
            return;
        }
        String liveId = control.getLiveId();
        ControlConfig controlConfig = control.getControlConfig();
        if (controlConfig == null) {
            return;
        }
        int audioLiveType = controlConfig.getAudioLiveType();
        // Any type other than 1 or 2 skips the same-live check and goes straight to the control
        // codes below.
        if (audioLiveType == 1) {
            //浮动直播
            if (!FloatingVoiceLive.getInstance(activity).isSameLive(liveId)) {
                CxToast.makeText(activity, R.string.vl_not_same_live).show();
                return;
            }
        } else if (audioLiveType == 2) {
            //全屏直播
            if (!VoiceLivePlayer.getInstance().isSameLive(liveId)) {
                CxToast.makeText(activity, R.string.vl_not_same_live).show();
                return;
            }
        }
        int controlCode = controlConfig.getControlCode();

        if (audioLiveType == 1) {
            //浮动直播
            if (FloatingVoiceLive.getInstance(activity).getLiveId() != null && FloatingVoiceLive.getInstance(activity).getParams() != null) {
                Intent intent = new Intent(activity, VoiceActivity.class);
                intent.putExtra("voiceParams", FloatingVoiceLive.getInstance(activity).getParams());
                activity.startActivity(intent);
            }
        } else {
            // Codes are compared with enum ordinals, so they depend on CCEnum's declaration order;
            // a code that matches none does nothing.
            if (ControlConfig.CCEnum.PAUSE.ordinal() == controlCode) {
                //pause
                VoiceLivePlayer.getInstance().pause();
            } else if (ControlConfig.CCEnum.PLAY.ordinal() == controlCode) {
                //开始
                VoiceLivePlayer.getInstance().start();
            } else if (ControlConfig.CCEnum.RELEASE.ordinal() == controlCode) {
                //停止
                VoiceLivePlayer.getInstance().stop();
                // RELEASE stops playback before the player is released.
                VoiceLivePlayer.getInstance().release();
            } else if (ControlConfig.CCEnum.MUTE.ordinal() == controlCode) {
                //静音
                VoiceLivePlayer.getInstance().setMuted(true);
            } else if (ControlConfig.CCEnum.NOTE_MUTE.ordinal() == controlCode) {
                //取消静音
                VoiceLivePlayer.getInstance().setMuted(false);
            }
        }

    }
}
