/*
 * Drains, in order, the list reached through b_2.a on the b_2 instance it was built with, running
 * each Runnable on the current thread. It calls b_2.b in a finally block, and instrumentation
 * hooks surround the work.
 */
package com.alipay.apmobilesecuritysdk.f;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public final class c implements Runnable {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    public final b_2 a;

    public c(b_2 queue) {
        this.a = queue;
    }

    @Override
    public final void run() {
        NBSRunnableInstrumentation.preRunMethod(this);
        try {
            android.os.Process.setThreadPriority(0);
            // Run queued tasks until the queue is empty, then release the owner
            while (!b_2.a(this.a).isEmpty()) {
                // Each element is removed before it runs, so an element that throws is not
                // retried. A thrown Exception ends the loop, and any remaining elements stay in
                // the list.
                Runnable event = (Runnable) b_2.a(this.a).get(0);
                b_2.a(this.a).remove(0);
                if (event != null) {
                    event.run();
                }
            }
        } catch (Exception e) {
        } finally {
            b_2.b(this.a);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
