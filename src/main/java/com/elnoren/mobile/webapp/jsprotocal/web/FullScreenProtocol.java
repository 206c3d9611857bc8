/*
 * Reads the integer "enabled" from the page's JSON and passes it unchanged to
 * setWebViewVisibility. Empty input is ignored, and parse errors are printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_FULL_SCREEN")
public class FullScreenProtocol extends BaseJsExecutor {

    public FullScreenProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 when the key is missing or not numeric, so a payload without
            // "enabled" still makes the call, with 0.
            int enabled = jsonObject.optInt("enabled");
            if (webAppListener != null) {
                webAppListener.setWebViewVisibility(enabled);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
