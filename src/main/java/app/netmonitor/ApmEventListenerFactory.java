/*
 * Supplies a new ApmEventListener for each OkHttp call, wrapping the listener of an earlier
 * factory when setDelegate accepted one.
 */
package app.netmonitor;

import okhttp3.Call;
import okhttp3.EventListener;

public class ApmEventListenerFactory implements EventListener.Factory {
    //旧的 eventListenerFactory
    public EventListener.Factory delegate;

    /**
     * Ignores null, another ApmEventListenerFactory (which would nest APM listeners), and
     * factories whose class name starts with either listed prefix, leaving delegate unchanged in
     * those cases.
     */
    public void setDelegate(EventListener.Factory factory) {
        if (factory != null) {
            if (factory instanceof ApmEventListenerFactory) {
                return;
            }
            if (factory.getClass()
                    .getName()
                    .startsWith("com.networkbench")
                    || factory.getClass()
                    .getName()
                    .startsWith("com.newlen")) {
                return;
            }
            this.delegate = factory;
        }
    }

    @Override
    public EventListener create(Call call) {
        if (delegate != null) {
            EventListener delegateListener = delegate.create(call);
            return new ApmEventListener(delegateListener);
        } else {
            return new ApmEventListener();
        }
    }

}
