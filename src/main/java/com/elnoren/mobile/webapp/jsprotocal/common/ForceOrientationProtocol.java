/*
 * Handles the CLIENT_FORCE_ORIENTATION request: execute hands the raw parameter to
 * applyOrientation, which parses it as JSON, reads the integer field "Orientation" and passes that
 * value to webAppListener.setProgress, with nothing sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强制横竖屏
 */
@Protocol(name = "CLIENT_FORCE_ORIENTATION")
public class ForceOrientationProtocol extends BaseJsExecutor {

    public ForceOrientationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void applyOrientation(String param) {
        // Null or empty input is ignored and malformed JSON is printed and dropped; a missing
        // "Orientation" field falls back to 0, and no call is made while webAppListener is null.
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            int Orientation = jsonObject.optInt("Orientation", 0);
            if (webAppListener != null) {
                webAppListener.setProgress(Orientation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String param) {
        applyOrientation(param);
    }
}
