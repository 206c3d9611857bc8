/*
 * Parses a JSON AudioList from the page and starts playback on the shared subject audio player.
 * The list's display type is remembered so that teardown can decide whether to stop the player.
 * Only a stored display type of 1 stops playback in destory.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;

import com.elnoren.mobile.subject.SubjectAudioPlayerHelper;
import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import app.content.GsonHolder;

import java.util.ArrayList;

@Protocol(name = "CLIENT_AUDIO_PLAYER")
public class AudioPlayerProtocol extends BaseJsExecutor {
    /**
     * Stays -1 until a list has been parsed, so destory does not stop a player this instance never
     * started.
     */
    public int playerDisplayType = -1;
    public AudioPlayerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void destory() {
        // The base teardown runs first, and the player is stopped afterwards only for display type
        // 1.
        super.destory();
        if(playerDisplayType == 1){
            SubjectAudioPlayerHelper.getInstance(getFragment().requireContext()).stop();
        }
    }

    @Override
    public void execute(final String data) {
        // Only empty input is screened here; a JSON "null" that makes audioList null is screened
        // after parsing.
        if (data == null || data.length() == 0) {
            return;
        }
        AudioList audioList = GsonHolder.gson().fromJson(data, AudioList.class);
        if (audioList == null) {
            return;
        }
        playerDisplayType = audioList.getPlayerDisplayType();
        // A missing list becomes an empty one, so play always receives a non-null list.
        if(audioList.getList() == null){
            audioList.setList(new ArrayList<>());
        }
        SubjectAudioPlayerHelper.getInstance(getFragment().requireContext()).play(getFragment().requireActivity(), audioList);
    }
}
