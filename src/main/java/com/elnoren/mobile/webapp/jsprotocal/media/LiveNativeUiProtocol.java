/*
 * Handles the CLIENT_OPEN_LIVE_NATIVEUI web call. execute passes the raw string to
 * openLiveNativeUi, which parses it as JSON, reads showInvite, source and sourceKey, and hands
 * them with the stored activity to LiveLauncher.launchLive.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;

import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 直播NativeUi协议处理类
 */
@Protocol(name = "CLIENT_OPEN_LIVE_NATIVEUI")
public class LiveNativeUiProtocol extends BaseJsExecutor {
    /**
     * Same activity as the one given to the base constructor; openLiveNativeUi launches from it.
     */
    public Activity hostActivity;

    public LiveNativeUiProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
    }

    public final void openLiveNativeUi(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString returns an empty string for a missing key, so absent fields reach the
            // launcher as empty strings, not null.
            String showInvite = jsonObject.optString("showInvite");
            String source = jsonObject.optString("source");//直播来源
            String sourceKey = jsonObject.optString("sourceKey");//直播来源Id

            LiveLauncher.launchLive(hostActivity, showInvite, source, sourceKey);
        } catch (Exception e) {
            // Malformed JSON or any exception from the launch is printed and dropped, and the page
            // gets no error back.
            e.printStackTrace();
        }
    }


    @Override
    public void execute(String url) {
        openLiveNativeUi(url);
    }

}
