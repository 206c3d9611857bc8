/*
 * Starts an RTMP push to a URL on an AsyncTask background thread. It retries until the manager
 * reports 0 or the manager's retry limit is used up, then reports the outcome to a
 * MessageCallback.
 */
package com.elnoren.mobile.conferencesw;

import android.os.AsyncTask;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import callback.MessageCallback;

@NBSInstrumented
public class RtmpStreamRetryTask extends AsyncTask {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final OnlineCourseRtcManager manager;
    final String pushUrl;
    final MessageCallback callback;


    public RtmpStreamRetryTask(final OnlineCourseRtcManager manager, final String pushUrl, final MessageCallback callback) {
        this.manager = manager;
        this.pushUrl = pushUrl;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        NBSRunnableInstrumentation.preRunMethod(this);
        Integer ret = null;
        Integer resendNumber = 0;
        try {
            // A return of 0 ends the loop at once. Each failed attempt waits 10 seconds, so a
            // limit of 3 with no success makes three calls over about 30 seconds.
            while (resendNumber < OnlineCourseRtcManager.getRetryLimit()) {
                ret = this.manager.startRtmpStream(this.pushUrl);
                if (ret == 0) {
                    break;
                }
                Thread.sleep(10000);
                resendNumber++;
            }
        } catch (InterruptedException e) {
            LogFacade.createWriter().error("startRtmpStreamWithTranscoding e = " + e.getMessage());
        }
        // The callback runs on the background thread, and onFailed receives the last nonzero code.
        if (ret == 0) {
            this.callback.onSuccess(0);
        } else {
            this.callback.onFailed(ret,"");
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return ret;
    }
}
