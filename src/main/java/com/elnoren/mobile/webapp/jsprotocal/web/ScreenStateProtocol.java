/*
 * Answers the page with the toolbar state through triggerJsBridge, as {"stateFlag":1} when the
 * toolbar is visible and {"stateFlag":0} when it is not. The incoming JSON is not read.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_STATE")
public class ScreenStateProtocol extends BaseJsExecutor {

    public ScreenStateProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        try {
            JSONObject result = new JSONObject();
            // Without a listener the reply is still sent, as the empty object {}.
            if (webAppListener != null) {
                result.put("stateFlag", webAppListener.isToolbarVisible() ? 1 : 0);
            }
            triggerJsBridge(getProtocolName(), result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
