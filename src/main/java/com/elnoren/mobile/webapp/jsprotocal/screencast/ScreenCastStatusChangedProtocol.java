/*
 * Subscribes the page to screen-cast status updates. execute reads the "message" field of the JSON
 * and passes it to ClassCastScreenManager.fetchStatus. Each onProgress value goes back through
 * triggerCallback as {"status": value}; the finish and error callbacks do nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.ScreenCastCallback;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_CAST_STATUS_CHANGED")
public class ScreenCastStatusChangedProtocol extends BaseJsExecutor {

    public ScreenCastStatusChangedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void startStatusListening(String message) {
        // Passes true and -1 as given. Each execute call starts another fetchStatus with its own
        // callback.
        ClassCastScreenManager.getInstance().fetchStatus(activity, message, true, -1, new ScreenCastCallback() {
            @Override
            public void onProgress(int progress) {
                sendStatus(progress);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void sendStatus(int status) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            // JSON or callback failures are only logged, so one bad update does not stop the
            // progress stream.
            triggerCallback(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isBlank(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // A missing field gives an empty string, which is still passed on to fetchStatus.
            String data = object.optString("message");
            startStatusListening(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
