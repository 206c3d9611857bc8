/*
 * Reports page and app visibility to the page as {"status":n} messages through triggerJsBridge.
 * The constructor registers three sources: a close callback on a WebAppViewerActivity, an app
 * front/back listener and an EventBus2 observer for TopResumedActivityChanged. destory removes the
 * last two and cancels pending posts. Pause and resume send 0 and 1 one second late, and
 * background and foreground send 11 and 10 at once, all only after the page sends {"enabled":1}.
 * Close sends 2 when enabled, and losing top-resumed state sends 20 after one second in every
 * case.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.webapp.CloseCallback;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.livedata.EventBus2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监听webview生命周期
 */
@Protocol(name = "CLIENT_WEB_LIFECYCLE")
public class WebLifecycleProtocol extends BaseJsExecutor {

    /**
     * Only the value 1 turns on the pause, resume, close and front/back reports. It is set by
     * execute and starts at 0.
     */
    private int enabled = 0;
    /**
     * Uses the looper of the thread that builds the protocol, so delayed reports run on that
     * thread.
     */
    private Handler handler = new Handler();

    public static final String TopResumedActivityChanged = "TopResumedActivityChanged";
    public static final int STATUS_SHOWN = 10;
    public static final int STATUS_HIDDEN = 11;
    /**
     * 20 is sent for the top-resumed change, unlike 10 and 11, whose sending is gated by enabled.
     */
    public static final int STATUS_TOP_CHANGED = 20;


    public WebLifecycleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);

        // Only WebAppViewerActivity gets the close callback; the front/back listener is removed
        // there and in destory.
        if (activity instanceof WebAppViewerActivity) {
            ((WebAppViewerActivity) activity).getFullScreenHelper().addCallback(new TopChangeCallback());
        }

        AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleCallback);
        // The activity must implement LifecycleOwner or this cast throws. The observer is also
        // tied to that owner's lifecycle.
        EventBus2.getLiveDataByKey(TopResumedActivityChanged).observe((LifecycleOwner) activity, topResumedObserver);
    }

    @Override
    public void destory() {
        super.destory();
        EventBus2.getLiveDataByKey(TopResumedActivityChanged).removeObserver(topResumedObserver);
        AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleCallback);
        // A null token removes every pending runnable and message, so no delayed report fires
        // after teardown.
        handler.removeCallbacksAndMessages(null);
    }

    private final Observer<? super Object> topResumedObserver = new Observer<Object>() {
        @Override
        public void onChanged(final Object value) {
            // Only Boolean false schedules a report; true and non-Boolean values are ignored, and
            // enabled is not checked.
            if (value instanceof Boolean && !((boolean) value)) {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        try {
                            LogFacade.createWriter().d("xxxxx_life", "receive:" + ((boolean) value));
                            JSONObject result = new JSONObject();
                            result.put("status", STATUS_TOP_CHANGED);
                            triggerJsBridge(getProtocolName(), result.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 1000);
            }
        }
    };

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Invalid JSON keeps the previous value, while valid JSON without "enabled" sets 0 and
            // turns reporting off.
            enabled = jsonObject.optInt("enabled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        if (enabled == 1) {
            // Reports are posted one second late. A pause followed within a second by a resume
            // queues both, and the page gets 0 and then 1.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", 1);
                        triggerJsBridge(getProtocolName(), result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        }
    }


    @Override
    public void onPause() {
        if (enabled == 1) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", 0);
                        triggerJsBridge(getProtocolName(), result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        }
    }

    private ActivityStateListener lifecycleCallback = new ActivityResumeListener() {
        @Override
        public void onActivityHidden(Activity activity) {
            if (enabled == 1) {
                try {
                    // Clearing the handler drops queued 0, 1 and 20 reports, so going to the
                    // background within a second of a pause sends only 11.
                    handler.removeCallbacksAndMessages(null);
                    JSONObject result = new JSONObject();
                    result.put("status", STATUS_HIDDEN);
                    triggerJsBridge(getProtocolName(), result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActivityShown(Activity activity) {
            if (enabled == 1) {
                try {
                    // Likewise drops any queued delayed report, so coming back to the foreground
                    // sends only 10.
                    handler.removeCallbacksAndMessages(null);
                    JSONObject result = new JSONObject();
                    result.put("status", STATUS_SHOWN);
                    triggerJsBridge(getProtocolName(), result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Registered only for WebAppViewerActivity, through its full-screen helper.
     */
    class TopChangeCallback implements CloseCallback {

        @Override
        public void onClose() {
            try {
                // 2 means the viewer is closing and is sent only when enabled.
                if (enabled == 1) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("status", 2);
                        triggerJsBridge(getProtocolName(), result.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when disabled, so no 10 or 11 arrives after close. destory later tries
                // the same removal again.
                AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
