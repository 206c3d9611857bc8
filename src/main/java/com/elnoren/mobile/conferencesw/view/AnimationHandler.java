/*
 * Runs the watermark's refresh loop on the given looper. Each handled message redraws the view if
 * it carries the refresh code, then queues that code again 25 ms later, so the loop lasts until
 * the view removes the pending message. The NBS calls bracket each handling.
 */
package com.elnoren.mobile.conferencesw.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class AnimationHandler extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final MeetWaterView meetWaterView;

    public AnimationHandler(MeetWaterView meetWaterView, Looper looper) {
        super(looper);
        this.meetWaterView = meetWaterView;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == MeetWaterView.getRefreshMessage()) {
            meetWaterView.invalidate();
        }
        // This is re-posted whatever the message code, so a single send starts a loop of about 40
        // redraws a second.
        sendEmptyMessageDelayed(MeetWaterView.getRefreshMessage(), 25);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }


}
