/*
 * Passes ChatRoomAtManager's delayed MSG_UPDATE messages, posted by scheduleUpdate, on to
 * refreshMemberStates inside instrumentation hooks, and ignores every other what value.
 */
package com.elnoren.mobile.chat.manager;

import android.os.Handler;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ChatRoomAtHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler ;

    final ChatRoomAtManager manager;

    /**
     * The default Handler constructor binds it to the creating thread's Looper, so it must be
     * built on a thread that has one.
     */
    public ChatRoomAtHandler(ChatRoomAtManager manager) {
        this.nbsHandler = new NBSRunnableInspect() ;

        this.manager = manager;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == ChatRoomAtManager.MSG_UPDATE) {
            manager.refreshMemberStates();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

}
