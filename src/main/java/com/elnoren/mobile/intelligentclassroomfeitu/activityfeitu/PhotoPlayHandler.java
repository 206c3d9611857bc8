/*
 * Handler that carries out debounced page selections: for message 100 it calls selectPage on its
 * PhotoPlayActivity with the page index from arg1 and ignores other codes.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.activityfeitu;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class PhotoPlayHandler extends Handler {
    final PhotoPlayActivity activity;

    public PhotoPlayHandler(PhotoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        super.handleMessage(msg);
        switch (msg.what) {
            case 100:
                Log.e("photo_debug", "deal WHAT_READY_TO_PLAY, postion=" + msg.arg1);
                // arg1 holds the page index that onPageSelected stored; only the last message
                // posted survives the debounce.
                activity.selectPage(msg.arg1);

                break;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
}
