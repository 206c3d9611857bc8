package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

// Reloads the member list of the face-to-face group when a refresh message arrives.
@NBSInstrumented
public class RefreshHandler extends Handler {
    /**
     * Handles MSG_REFRESH on the main looper by reloading the group members through the activity.
     */
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final FaceToFaceCreateGroupActivity activity;

    public RefreshHandler(FaceToFaceCreateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == FaceToFaceCreateGroupActivity.MSG_REFRESH) {
            // loadPersonList sends the next delayed message only after a successful reload, so a
            // single failure stops refreshing.
            activity.loadPersonList();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
