/*
 * Main-looper Handler for AttentionManager's delayed flush message. It has the manager send its
 * queued ids as one batched follow-state query, with the work wrapped in instrumentation pre and
 * post hooks.
 */
package com.elnoren.study.contacts.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/** 
 * 延时查询任务，将积攒一段时间内的uid数据批量请求后台
 */
@NBSInstrumented
public class FlushHandler extends Handler {
    final AttentionManager manager;

    public FlushHandler(final AttentionManager attentionManager, Looper main) {
        super(main);
        this.manager = attentionManager;
    }

    public transient NBSRunnableInspect nbsHandler =  new NBSRunnableInspect() ;

    @Override
    public void handleMessage(Message msg) {
       //hanler hook for data tracing
        NBSRunnableInstrumentation.preRunMethod(this);
        // Messages with any other code are ignored.
        if(msg.what == AttentionManager.MSG_FLUSH){
            manager.flushPendingPersons();
        }
      //hanler hook for data tracing
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
