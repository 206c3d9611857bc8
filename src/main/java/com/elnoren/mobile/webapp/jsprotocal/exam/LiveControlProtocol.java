/*
 * Parses the page's JSON message into LiveControlParams. When the function config has closeLive
 * equal to 1, it stops recording, ends the live session and detaches the listener on the
 * ExamLiveManager singleton. An empty message, a failed parse, a missing config or any other
 * closeLive value does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.exam.bean.LiveControlParams;
import com.elnoren.mobile.exam.bean.LiveFunConfig;
import com.elnoren.mobile.exam.live.ExamLiveManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.json.JsonUtils;

/**
 * 考试直播控制
 */
@Protocol(name = "CLIENT_EXAM_LIVE_CONTROL")
public class LiveControlProtocol extends BaseJsExecutor {

    public LiveControlProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // A null result ends the call with no effect.
        LiveControlParams params = JsonUtils.fromJson(message, LiveControlParams.class);
        if (params == null) {
            return;
        }
        LiveFunConfig funConfig = params.getFunConfig();
        if (funConfig != null && funConfig.getCloseLive() == 1) {
            //断开直播
            ExamLiveManager.getInstance().stopRecording();
            ExamLiveManager.getInstance().finishLive();
            ExamLiveManager.getInstance().setLiveListener(null);
        }
    }
}
