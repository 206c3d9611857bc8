/*
 * Wraps a PreloadTask as a Runnable that remembers its load state between runs and reports each
 * outcome through a single callback. The dispatcher sets the callback before execution and clears
 * it when the outcome arrives. setTask swaps the wrapped task and resets the state, so the next
 * run fetches again.
 */
package com.elnoren.mobile.webapp.preload.internal;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.preload.PreloadTask;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RealPreloadTask implements Runnable {

    private PreloadTask preloadTask;
    private PreloadCallback preloadCallback;
    private PreloadState preloadState;

    //埋点SDK
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    
    public interface PreloadCallback {
        void onResult(boolean result);
    }

    public enum PreloadState {
        INIT, LOADING, LOAD_SUCCESS, LOAD_FAIL
    }

    public RealPreloadTask(PreloadTask preloadTask) {
        this.preloadTask = preloadTask;
        this.preloadState = PreloadState.INIT;
    }

    public PreloadTask getTask() {
        return preloadTask;
    }

    public String getUniqueId() {
        return PreloadKeys.keyOf(preloadTask);
    }

    /**
     * True only in INIT or LOAD_FAIL; LOADING and LOAD_SUCCESS count as needing no reload.
     */
    public boolean isNeedReload() {
        return preloadState == PreloadState.INIT || preloadState == PreloadState.LOAD_FAIL;
    }

    @Override
    public void run() {
        // Every return path ends with sufRunMethod to match this call.
        NBSRunnableInstrumentation.preRunMethod(this);
        // An already loaded task reports success without calling getData again.
        if (preloadState == PreloadState.LOAD_SUCCESS) {
            if (preloadCallback != null) {
                preloadCallback.onResult(true);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
            return;
        }
        LogFacade.createWriter().debug(PreloadDispatcher.TAG, "preload task loading:" + getUniqueId());
        preloadState = PreloadState.LOADING;
        try {
            if (preloadTask != null) {
                long start = System.currentTimeMillis();
                Boolean result = preloadTask.getData();
                // A null Boolean fails on unboxing and is handled by the catch below as a failure.
                preloadState = result ? PreloadState.LOAD_SUCCESS : PreloadState.LOAD_FAIL;
                if (preloadCallback != null) {
                    preloadCallback.onResult(result);
                }
                long end = System.currentTimeMillis();
                LogFacade.createWriter().debug(PreloadDispatcher.TAG, "preload task loaded:" + getUniqueId() + " time:" + (end - start));
                NBSRunnableInstrumentation.sufRunMethod(this);
                return;
            }
        } catch (Throwable throwable) {
            LogFacade.createWriter().debug(PreloadDispatcher.TAG, "preload task " + getUniqueId() + " error");
        }
        // Reached when the wrapped task is null or the fetch threw; both cases report false.
        preloadState = PreloadState.LOAD_FAIL;
        if (preloadCallback != null) {
            preloadCallback.onResult(false);
        }
        NBSRunnableInstrumentation.sufRunMethod(this);

    }

    public void setPreloadCallback(PreloadCallback preloadCallback) {
        this.preloadCallback = preloadCallback;
    }

    /**
     * Used when a waiting task is resubmitted under the same key.
     */
    public void setTask(PreloadTask preloadTask) {
        this.preloadTask = preloadTask;
        this.preloadState = PreloadState.INIT;
    }
}
