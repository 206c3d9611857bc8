/*
 * Waits on a worker thread for the editor's soft keyboard to hide, then calls invokeJd and scrolls
 * the editor bridge to the cursor on the UI thread. It checks fragment.isKeyboardShowing every 100
 * ms, up to 20 times. Once the keyboard is hidden, or the checks run out, it publishes progress
 * exactly once, so invokeJd runs once. Completion calls editorBridge.scrollToCursorPos2.
 */
package com.elnoren.libhtmleditor.ui;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class PanelShowTask extends AsyncTask<Void, Void, Void> {

    public transient NBSRunnableInspect nbsHandler;
    final CommonHtmlEditorFragment fragment;

    public PanelShowTask(CommonHtmlEditorFragment commonHtmlEditorFragment) {
        nbsHandler = new NBSRunnableInspect();
        this.fragment = commonHtmlEditorFragment;
    }

    /**
     * Timing: if the keyboard is already hidden, progress comes at 300 ms and the task ends at 350
     * ms. In the worst case it ends at 2150 ms. isKeyboardShowing is called from this worker
     * thread.
     */
    @Override
    public Void doInBackground(Void... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        boolean isShow = false;
        // wait up to 2 seconds for the keyboard to go away
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            if (!fragment.isKeyboardShowing()) {
                SystemClock.sleep(200);
                publishProgress();
                isShow = true;
                break;
            }
        }
        if (!isShow) {
            SystemClock.sleep(100);
            publishProgress();
        }
        SystemClock.sleep(50);
        NBSRunnableInstrumentation.sufRunMethod(this);
        return null;
    }

    @Override
    public void onProgressUpdate(Void... values) {
        // Runs on the UI thread as the result of the single publishProgress call.
        CommonHtmlEditorFragment.invokeJd(fragment);
    }

    @Override
    public void onPostExecute(Void result) {
        LogFacade.createWriter().i("console", "-------onPanelShow------");
        // Runs on the UI thread after the final 50 ms pause, so the scroll always follows
        // invokeJd.
        fragment.editorBridge.scrollToCursorPos2();
    }

}
