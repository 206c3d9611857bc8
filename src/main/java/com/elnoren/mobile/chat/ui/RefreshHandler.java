/*
 * Dispatches delayed messages to the single owner the handler was built with: the activity
 * constructor leaves fragment null, and the fragment constructor leaves activity null.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

// Reloads the member list of the face-to-face group when a refresh message arrives.
@NBSInstrumented
public class RefreshHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final FaceToFaceCreateGroupActivity activity;
    final GroupMsgUnReadersRemindFragment fragment;

    public RefreshHandler(FaceToFaceCreateGroupActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RefreshHandler(final GroupMsgUnReadersRemindFragment fragment) {
        super();
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {

        NBSRunnableInstrumentation.preRunMethod(this);
        // Each owner reacts only to its own message code, and any other code is ignored; for the
        // activity, this runs the next member poll.
        if (activity != null && msg.what == FaceToFaceCreateGroupActivity.MSG_REFRESH) {
            activity.loadPersonList();
        }
        // 0xfe44 is the fragment's message code; FaceToFaceCreateGroupActivity never sends it.
        if (fragment != null && msg.what == 0xfe44) {
            fragment.updateEmptyState();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
