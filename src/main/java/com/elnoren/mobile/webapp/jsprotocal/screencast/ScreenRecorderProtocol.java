/*
 * Starts screen recording through ScreenRecordManager, or passes on a float-window click,
 * depending on the page's "enable" flag. With enable 1 it gives the manager funConfig, this
 * handler's web client and a timestamp id, then calls startRecording; other values call
 * onFloatWindowClicked. Activity results are forwarded to the manager, and destory clears the
 * stored web client.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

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
@Protocol(name = "CLIENT_SCREEN_RECORDER")
public class ScreenRecorderProtocol extends BaseJsExecutor {

    public int enableFlag = 0;

    public String funConfig;

    public ScreenRecorderProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Millisecond time as a string, used as the recording's unique id; two starts in the same
     * millisecond get the same id.
     */
    public String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the fragment's activity, not the activity field; requireActivity throws if the
        // fragment is not attached.
        ScreenRecordManager.getInstance().onActivityResult(getFragment().requireActivity(), requestCode, resultCode, data);
    }

    @Override
    public void destory() {
        ScreenRecordManager.getInstance().clearWebClient();
        super.destory();
    }

    @Override
    public void execute(String message) {
        if (CommonUtils2.isBlank(message)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(message);
            enableFlag = object.optInt("enable", 0);
            funConfig = object.optString("funConfig");
            if (enableFlag == 1) {
                // The setters run before startRecording so the manager has config, client and id
                // when recording begins. The activity must be a FragmentActivity for the cast.
                ScreenRecordManager.getInstance().setFunConfigJson(funConfig);
                ScreenRecordManager.getInstance().setWebClient(webClient);
                ScreenRecordManager.getInstance().setUniqueId(currentTimestamp());
                ScreenRecordManager.getInstance().startRecording((FragmentActivity) activity);
            } else {
                ScreenRecordManager.getInstance().onFloatWindowClicked();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
