/*
 * Runs one GET request off the main thread and reports whether the server's JSON reply has a true
 * "succ" flag. The URL comes from formatting ApiUrls.archiveStudentUrl() with the first parameter.
 * Every exit path of doInBackground calls sufRunMethod, pairing it with the preRunMethod call at
 * the start.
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
public class CheckSuccessTask extends AsyncTask<String, Void, Boolean> {
    public transient NBSRunnableInspect nbsHandler;
    final MyAndFriendsSubDataFragment fragment;

    public CheckSuccessTask(MyAndFriendsSubDataFragment fragment) {
        nbsHandler = new NBSRunnableInspect();
        this.fragment = fragment;
    }

    @Override
    public Boolean doInBackground(String... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        // An empty params array throws here, before the try block, so that case is not turned into
        // false.
        String url = String.format(ApiUrls.archiveStudentUrl(), params[0]);
        try {
            String response = HttpUtil2.get(url);
            if (response == null) {
                NBSRunnableInstrumentation.sufRunMethod(this);
                return false;
            }


            JSONObject jsonObject = new JSONObject(response);
            // A missing or non-boolean "succ" gives false, the same as a null response. Malformed
            // JSON throws into the catch and also ends as false.
            boolean succ = jsonObject.optBoolean("succ");
            NBSRunnableInstrumentation.sufRunMethod(this);
            return succ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return false;
    }

    @Override
    public void onPostExecute(Boolean check) {
        super.onPostExecute(check);
    }
}
