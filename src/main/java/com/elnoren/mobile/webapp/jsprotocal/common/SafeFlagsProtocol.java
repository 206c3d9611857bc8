/*
 * Sets or clears FLAG_SECURE on the host window, which keeps its content out of screenshots and
 * non-secure displays. A changeSafeFlag of 0 or a missing key clears it, 1 sets it, and other
 * values leave it unchanged. destory clears the flag before base cleanup, so it does not outlive
 * this protocol.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SAFE_FLAGS")
public class SafeFlagsProtocol extends BaseJsExecutor {

    public SafeFlagsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void enableSecureFlag() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public final void disableSecureFlag() {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void destory() {
        disableSecureFlag();
        super.destory();
    }

    @Override
    public void execute(String params) {
        try {
            // Malformed params throw here, which is printed, and the window flag is left as it
            // was.
            JSONObject jsonObject = new JSONObject(params);
            int changeSafeFlag = jsonObject.optInt("changeSafeFlag", 0);
            if (changeSafeFlag == 0) {
                disableSecureFlag();
            } else if (changeSafeFlag == 1) {
                enableSecureFlag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
