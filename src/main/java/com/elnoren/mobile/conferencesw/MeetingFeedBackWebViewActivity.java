/*
 * Web page screen that, once its page finishes loading, sends any pending screen-record and audio
 * file data held by LessonOnlineManager to the page's script and then clears both from the
 * manager. The load listener is registered before super.onCreate runs. Lifecycle overrides wrap
 * the base calls in instrumentation begin and end calls. When the recording source is the meeting
 * one, onStart gives this page's WebClient to ScreenRecordManager.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.content.GsonHolder;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.bean.DalneTiaScreenFile;
import com.elnoren.mobile.course.screenRecorder.ScreenRecordManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MeetingFeedBackWebViewActivity extends WebAppViewerActivity {
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture instrumentation sees every touch first; the return value is still the base
        // class's.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any other step, so the base creation work is included in the
        // trace.
        NBSTraceEngine.startTracing(this.getClass().getName());
        // The listener is set before super.onCreate so it is already present when the base class
        // does its creation work.
        setLoadUrlListener(new WebAppViewerFragment.OnLoadUrlListener() {
            @Override
            public void onLoadFinish() {
                WebClient webClient = getWebClient();
                DalneTiaScreenFile file = LessonOnlineManager.getInstance(MeetingFeedBackWebViewActivity.this.getApplicationContext()).getDalneTiaScreenFile();
                DalneTiaFile1 file1 = LessonOnlineManager.getInstance(MeetingFeedBackWebViewActivity.this.getApplicationContext()).getDalneTiaFile();
                // The script is called only when at least one file is pending and a WebClient
                // exists; with only the audio file, the JSON holds just the "audiodump" key.
                if (file != null || file1 != null) {
                    if (webClient != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (file != null) {
                                // Each bean goes through Gson and is parsed back into a
                                // JSONObject, so it nests as an object rather than as a quoted
                                // string.
                                String screenFileStr = GsonHolder.gson().toJson(file);
                                jsonObject.put("screenrecord", new JSONObject(screenFileStr));
                            }
                            if (file1 != null) {
                                String audioFileStr = GsonHolder.gson().toJson(file1);
                                jsonObject.put("audiodump", new JSONObject(audioFileStr));
                            }
                            webClient.callbackToJs("CLIENT_CLOUD_KETANG_RESULT", jsonObject.toString());
                        } catch (JSONException e) {
                            // On a JSON error the callback is skipped, but the files are still
                            // cleared below.
                            e.printStackTrace();
                        }
                    }
                }
                // Both files are cleared whether or not they were sent, so a later page load will
                // not send them again.
                LessonOnlineManager.getInstance(MeetingFeedBackWebViewActivity.this.getApplicationContext()).setScreenFile(null);
                LessonOnlineManager.getInstance(MeetingFeedBackWebViewActivity.this.getApplicationContext()).setDalneTiaFile(null);
            }
        });
        // The base onCreate runs only after the load listener is registered.
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        // The WebClient is handed over only while ScreenRecordManager reports the meeting
        // recording source; other sources keep whatever client they already have.
        if (ScreenRecordManager.getInstance().getSource() == CommonConstants.MEETING_RECORD_SCREEN_SOURCE) {
            WebClient webClient = getWebClient();
            //把当前页面的WebClient交给录屏管理
            if (webClient!=null&&ScreenRecordManager.getInstance().getSource() == CommonConstants.MEETING_RECORD_SCREEN_SOURCE)
                ScreenRecordManager.getInstance().setWebClient(webClient);
        }
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before the base onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
