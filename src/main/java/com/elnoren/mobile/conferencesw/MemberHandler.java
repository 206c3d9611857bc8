/*
 * Handler that drives the speaking indicator. Each speakingMessageWhat message calls
 * updateSpeakingNames on the fragment while it is added, and that method posts the message again
 * after 2000 ms, so the loop runs until no volume entries are left.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class MemberHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final LessonMemberSwFragment fragment;

    public MemberHandler(final LessonMemberSwFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(final Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == LessonMemberSwFragment.speakingMessageWhat &&
                fragment.isAdded()) {
            fragment.updateSpeakingNames();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
