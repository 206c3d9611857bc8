/*
 * Answers the page's CLIENT_ACCESSIBILITY_STATUS request by asking AccessibilityChecker whether a
 * screen reader is running for the activity and passing the answer back through triggerCallback as
 * a small JSON object. The flag is sent as an integer, so the page reads {"isSpokenActive":1} when
 * a reader is active and {"isSpokenActive":0} otherwise.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import accessibility.AccessibilityChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取无障碍模式状态
 */
@Protocol(name = "CLIENT_ACCESSIBILITY_STATUS")
public class AccessibilityStatusProtocol extends BaseJsExecutor {

    public AccessibilityStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }


    @Override
    public void execute(String param) {
        //检测是否开启了无障碍模式
        boolean screenReaderActive = AccessibilityChecker.isScreenReaderActive(activity);
        try {
            JSONObject response = new JSONObject();
            response.put("isSpokenActive", screenReaderActive ? 1 : 0);
            triggerCallback(response.toString());
        } catch (JSONException e) {
            // A JSON failure is only printed, so in that case the page gets no callback at all.
            e.printStackTrace();
        }
    }
}
