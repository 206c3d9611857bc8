/*
 * Asks the server whether the id passed to execute is subscribed, and returns the JSON "succ" flag
 * as a Boolean. The request and the parsing run on the AsyncTask background thread. onPostExecute
 * only hands the value on to the superclass.
 */
package com.elnoren.mobile.resource.ui;

import android.os.AsyncTask;

import app.api2.ApiUrls;

import com.gartetor.util.HttpUtil2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class CheckSubscribeTask extends AsyncTask<String, Void, Boolean> {
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    final FolderShelfFragment fragment;

    public CheckSubscribeTask(FolderShelfFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * args[0] fills the URL template. optBoolean returns false when "succ" is absent, and a null
     * body or any exception also returns FALSE. sufRunMethod is called before both returns so that
     * each pairs with the earlier preRunMethod.
     */
    @Override
    public Boolean doInBackground(String... args) {
        NBSRunnableInstrumentation.preRunMethod(this);
        String url = String.format(ApiUrls.archiveStudentUrl(),
                args[0]);
        try {
            String result = HttpUtil2.get(url);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                Boolean succ = json.optBoolean("succ");
                NBSRunnableInstrumentation.sufRunMethod(this);
                return succ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return Boolean.FALSE;
    }

    @Override
    public void onPostExecute(Boolean isSubscribe) {
        super.onPostExecute(isSubscribe);
    }
}
