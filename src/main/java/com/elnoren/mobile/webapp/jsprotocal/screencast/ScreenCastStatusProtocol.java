/*
 * Answers a CLIENT_SCREEN_CAST_STATUS query with the manager's current status as {"status": n}.
 * The reply goes through triggerJsBridge under this protocol's name, not through triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS")
public class ScreenCastStatusProtocol extends BaseJsExecutor {

    public ScreenCastStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The message is never read, so even a null or blank request gets a reply; failures are only
     * logged.
     */
    public final void sendScreenCastStatus(String message) {
        try {
            int status = ClassCastScreenManager.getInstance().getStatus();
            JSONObject object = new JSONObject();
            object.put("status", status);
            triggerJsBridge(protocolName, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        sendScreenCastStatus(message);
    }
}
