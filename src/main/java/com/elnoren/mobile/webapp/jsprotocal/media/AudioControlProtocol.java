/*
 * Parses a page's JSON play status into PlayStatus and applies it to the shared subject audio
 * player. Input that is empty, or JSON that parses to null, changes nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;

import com.elnoren.mobile.subject.SubjectAudioPlayerHelper;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

@Protocol(name = "CLIENT_AUDIO_CONTROL")
public class AudioControlProtocol extends BaseJsExecutor {

    public AudioControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String data) {
        if (StringUtils3.isEmpty(data)) {
            return;
        }
        // A JSON literal null parses to a null PlayStatus, so the following check covers payloads
        // that are present but carry no status.
        PlayStatus playStatus = GsonHolder.gson().fromJson(data, PlayStatus.class);
        if (playStatus != null) {
            SubjectAudioPlayerHelper.getInstance(getFragment().requireContext()).applyStatus(playStatus);
        }
    }
}
