package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;

import com.elnoren.mobile.subject.SubjectAudioPlayerHelper;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

@Protocol(name = "CLIENT_AUDIO_STATE")
public class AudioStateProtocol extends BaseJsExecutor {
    public static final String PROTOCOL_NAME = "CLIENT_AUDIO_STATE";
    public AudioStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }

        // Any non-empty payload triggers a reply; its contents are not read.
        PlayStatus status = SubjectAudioPlayerHelper.getInstance(getFragment().requireContext()).getPlayStatus();
        if (status != null) {
            // The reply goes back under this protocol's name with the player's current state;
            // nothing is sent when the player has no state.
            triggerJsBridge(protocolName, GsonHolder.gson().toJson(status));
        }
    }
}
