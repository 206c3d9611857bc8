/*
 * Handles page requests to broadcast or play back a voice live. execute drops requests while the
 * activity is finishing, while LiveStatusStore reports true, or while the shared recorder is in
 * state 1, then parses VoiceParams. audioLiveType 1 goes to startVoiceLive, which needs the float
 * window permission and then RECORD_AUDIO; the grant result opens the floating live and binds a
 * listener that sends pushStatus values back to the page. audioLiveType 2 plays the stream URL
 * unless it is unchanged. destory releases the floating live.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Objects;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.live.voicelive.FloatingVoiceLive;
import com.elnoren.mobile.live.voicelive.IntCallback;
import com.elnoren.mobile.live.voicelive.VoiceLivePlayer;
import com.elnoren.mobile.live.voicelive.VoiceParams;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import permission.PermissionRequester;
import permission.FloatWindowPermission;
import web.speed.SpeedClassHelper;

@Protocol(name = "CLIENT_CONTROL_VOICE_LIVE")
public class VoiceLiveControlProtocol extends BaseJsExecutor {

    public static final int REQUEST_CODE_VOICE_LIVE = 16535;

    public Activity hostActivity;
    /**
     * Holds the last URL sent to the player; startPlayback compares against it.
     */
    public String playUrl = "";
    public PermissionRequester permissionRequester;

    public VoiceLiveControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
        // The host must be a FragmentActivity; otherwise the cast throws ClassCastException.
        permissionRequester = new PermissionRequester((FragmentActivity) hostActivity);
        protocolName = "CLIENT_CONTROL_VOICE_LIVE";
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        if (hostActivity.isFinishing()) {
            return;
        }

        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(hostActivity, R.string.vl_is_living).show();
            return;
        }

        if (AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
            CxToast.makeText(hostActivity, R.string.vl_is_recording).show();
            return;
        }

        VoiceParams voiceParams = GsonHolder.gson().fromJson(data, VoiceParams.class);
        if (voiceParams == null) return;
        SpeedClassHelper.getInstance().saveSpeedClass(hostActivity, "");
        // Any audioLiveType other than 1 or 2 is ignored after parsing.
        if (1 == voiceParams.getAudioLiveType()) {
            startVoiceLive(voiceParams);
        } else if (2 == voiceParams.getAudioLiveType()) {
            startPlayback(voiceParams);
        }
    }

    /**
     * With permission granted, only status "1" acts: it sets the log id from funConfigs, saves a
     * log when funTag is 1, opens the floating live and binds the status listener. On denial, the
     * stream is reported, the floating live released and a toast shown.
     */
    private void handlePermissionResult(VoiceParams voiceParams, Boolean granted) throws Exception {
        if (granted) {
            if("1".equals(voiceParams.getStatus())){
                if (voiceParams.getFunConfigs() != null) {
                    FanyaLogHelper.getInstance().setCurrentUniqueId(voiceParams.getFunConfigs().getIclassuid());
                }
                if(voiceParams.getFunConfigs() != null && voiceParams.getFunConfigs().getFunTag() == 1){
                    FanyaLogHelper.getInstance().saveLog(hostActivity, FanyaLogHelper.buildDataLogJson(voiceParams.getFunConfig()));
                }
                CxToast.makeText(hostActivity, R.string.vl_start_voice_live).show();
                FloatingVoiceLive.getInstance(hostActivity).open(voiceParams);
                bindPushStatusListener();
            }
        } else {
            FloatingVoiceLive.getInstance(hostActivity).reportStream(voiceParams);
            FloatingVoiceLive.getInstance(hostActivity).release();
            CxToast.makeText(hostActivity, R.string.public_permission_record_audio).show();
        }
    }

    private void openFloatWindowSettings(DialogInterface dialog, int which) {
        // The settings screen is opened without a result callback, so the page must send its
        // request again afterwards.
        Intent intent = FloatWindowPermission.getSettingsIntent(hostActivity);
        hostActivity.startActivity(intent);
    }

    /**
     * Each pushed int becomes {"pushStatus":value}; for example, 2 sends {"pushStatus":2}. Nothing
     * is sent when webClient is null.
     */
    public final void bindPushStatusListener() {
        FloatingVoiceLive.getInstance(hostActivity).setStatusListener(new IntCallback() {
            @Override
            public void onResult(int value) {
                if (webClient != null) {
                    String json = "{\"pushStatus\":" + value +"}";
                    webClient.callbackToJs(protocolName, json);
                }
            }
        });
    }

    public final void startPlayback(VoiceParams voiceParams) {
        // The same URL is not played again, so a repeated request does not restart playback.
        // playUrl starts as "" but may become null when a request carries no play URL.
        if (Objects.equals(playUrl, voiceParams.getPlayUrl())) {
            return;
        }
        playUrl = voiceParams.getPlayUrl();
        VoiceLivePlayer.getInstance().init(hostActivity, voiceParams.getLiveId());
        VoiceLivePlayer.getInstance().play(playUrl);
    }

    public final void startVoiceLive(VoiceParams voiceParams) {
        // Status "0" closes the floating live and skips the permission steps.
        if ("0".equals(voiceParams.getStatus())) {
            FloatingVoiceLive.getInstance(hostActivity).close();
            return;
        }
        FloatingVoiceLive.getInstance(hostActivity).setLiveId(voiceParams.getLiveId());
        // The float window permission is checked before audio. Without it, the stream is reported,
        // the floating live released and a non-cancelable dialog offers the settings screen.
        if (FloatWindowPermission.hasPermission(hostActivity)) {
            permissionRequester.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> handlePermissionResult(voiceParams, granted));
        } else {
            FloatingVoiceLive.getInstance(hostActivity).reportStream(voiceParams);
            FloatingVoiceLive.getInstance(hostActivity).release();
            new AlertDialog.Builder(hostActivity)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openFloatWindowSettings(dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void destory() {
        // The base teardown runs first, and the floating live is released for every request type.
        super.destory();
        FloatingVoiceLive.getInstance(hostActivity).release();
    }
}
