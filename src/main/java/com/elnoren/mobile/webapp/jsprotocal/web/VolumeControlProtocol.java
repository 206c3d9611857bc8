/*
 * Stores the page's "enable" value in the shared WebViewerParams through setVolumeEnable. execute
 * hands the raw string to applyVolumeControl, which catches and prints parse failures, including
 * those raised by empty input.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VOLUME_CONTROL")
public class VolumeControlProtocol extends BaseJsExecutor {

    public VolumeControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void applyVolumeControl(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric "enable" becomes 0 and is still stored.
            int volumeEnable = jsonObject.optInt("enable");
            WebViewerParams params = this.params;
            if (params != null) {
                params.setVolumeEnable(volumeEnable);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void execute(String json) {
        applyVolumeControl(json);
    }
}
