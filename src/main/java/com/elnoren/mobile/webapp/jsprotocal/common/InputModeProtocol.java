/*
 * Sets the activity window's soft input mode from the page's "mode" value and sends no answer.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * How the soft keyboard moves the page: mode 1 pans the page, any other mode resizes it (the default).
 */
@Protocol(name = "CLIENT_ANDROID_INPUT_MODE")
public class InputModeProtocol extends BaseJsExecutor {

    public InputModeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // mode stays 0 when the value is not JSON, and optInt gives 0 when the key is missing, so
        // both cases fall to resize; for example {"mode":1} pans, while {"mode":2} or {} resizes.
        int mode = 0;
        try {
            mode = new JSONObject(value).optInt("mode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.getWindow().setSoftInputMode(mode == 1
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
