/*
 * Forwards the page's "showFloatWindow" value to ScreenRecordManager.setFloatVisibility, which
 * controls the recording float window.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import app.util4.CommonUtils2;
import com.elnoren.mobile.course.screenRecorder.ScreenRecordManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录屏功能
 */
@Protocol(name = "CLIENT_SCREEN_RECORDER_STATUS")
public class ScreenRecorderStatusProtocol extends BaseJsExecutor {

    public ScreenRecorderStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        if (CommonUtils2.isBlank(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            // A missing field passes -1 and the value is not checked. Malformed JSON is only
            // logged and setFloatVisibility is not called.
            int showFloatWindow = object.optInt("showFloatWindow", -1);//是否显示悬浮窗
            ScreenRecordManager.getInstance().setFloatVisibility(showFloatWindow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
