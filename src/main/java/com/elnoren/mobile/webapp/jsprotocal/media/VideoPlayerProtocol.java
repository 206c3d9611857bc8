/*
 * Opens a video player screen for the page. execute hands the JSON string, unparsed, to
 * openWebVideoPlayer, which stores it under videoListString for WebVideoPlayerActivity.
 * openObdeniaPlayer sends the same string to ObdeniaPlayerActivity with a fixed set of extra
 * values.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.player.web.WebVideoPlayerActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_VIDEO_PLAYER")
public class VideoPlayerProtocol extends BaseJsExecutor {

    public VideoPlayerProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void openWebVideoPlayer(String videoListJsonString) {
        Intent intent = new Intent(getActivity(), WebVideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        // The player receives the page's string exactly as given, so parsing and validation happen
        // in the player screen.
        bundle.putString("videoListString", videoListJsonString);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    public final void openObdeniaPlayer(String videoListJsonString) {
        Intent intent = new Intent(getActivity(), ObdeniaPlayerActivity.class);
        Bundle bundle = new Bundle();
        // Fixed extras sent beside the raw list: videoType 1, canTraceAfter true, moduleId 6 and
        // from "webapp".
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        bundle.putInt("moduleId", 6);
        bundle.putString("from", "webapp");
        bundle.putString("videoListString", videoListJsonString);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    @Override
    public void execute(String url) {
        openWebVideoPlayer(url);
    }

}
