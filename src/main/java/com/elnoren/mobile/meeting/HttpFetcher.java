/*
 * Runs one HTTP request on a new background thread and reports the response body, as a string, to
 * a RequestCallback.
 */
package com.elnoren.mobile.meeting;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.http.NetworkClient;

public class HttpFetcher {
    public static void fetch(final String urlStr, final RequestCallback listener) {
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Set before onSuccess so that an exception thrown inside onSuccess is not also
                // reported through onError.
                boolean delivered = false;
                try {
                    String result = NetworkClient.newHttpRequest(urlStr).execute().string();
                    // Both callbacks run on this worker thread, not the main thread. With a null
                    // listener the request still runs but nothing is delivered.
                    if (listener != null) {
                        delivered = true;
                        listener.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (listener != null && !delivered) {
                        listener.onError("请求错误");
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }
}
