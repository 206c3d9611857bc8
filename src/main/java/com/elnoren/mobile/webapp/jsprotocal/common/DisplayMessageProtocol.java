/*
 * Shows the page's "message" text as a toast, centred when "gravity" is 1 and at the default
 * position otherwise. Empty params, an empty message or malformed JSON show nothing; parse errors
 * are only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_DISPLAY_MESSAGE")
public class DisplayMessageProtocol extends BaseJsExecutor {

    public DisplayMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void showMessage(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject mObject = new JSONObject(params);
            String message = mObject.optString("message");
            // Missing gravity defaults to 0, so the default toast position is used unless the page
            // sends 1.
            int gravity = mObject.optInt("gravity", 0);
            if (!TextUtils.isEmpty(message)) {
                if(gravity == 1){
                    CxToast.makeText(getActivity(), message).setGravity(Gravity.CENTER, 0, 0).show();
                }else{
                    CxToast.makeText(getActivity(), message).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String params) {
        showMessage(params);
    }

}
