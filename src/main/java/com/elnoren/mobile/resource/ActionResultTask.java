package com.elnoren.mobile.resource;

import android.util.SparseArray;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResultTask extends MyAsyncTask<String, Void, SparseArray<String>> {
    public boolean setCookies;
    public TaskListener listener;
    /** A silent task runs in the background and tells its listener nothing. */
    public boolean silent;

    @Override
    public void onPreExecute() {
        if (listener != null && !silent)
            listener.onPreExecute();
    }

    @Override
    public void setAsyncTaskListener(TaskListener asyncTaskListener) {
        this.listener = asyncTaskListener;
    }

    @Override
    public SparseArray<String> doInBackground(String... params) {
        if (params == null) {
            throw new NullPointerException("params must not be null ... ");
        }
        String rawData = HttpUtil2.get(params[0]);
        SparseArray<String> sparseArray = null;
        if (rawData != null) {
            sparseArray = new SparseArray<>();
            try {
                JSONObject object = new JSONObject(rawData);
                int result = object.optInt("result", 0);
                String msg = result == 1 ? object.optString("msg") : object.optString("errorMsg");
                sparseArray.put(result, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sparseArray;
    }

    @Override
    public void onPostExecute(SparseArray<String> stringSparseArray) {
        if (listener != null && !silent)
            listener.onPostExecute(stringSparseArray);
        listener = null;
    }

    public void setSetCookies(boolean setCookies) {
        this.setCookies = setCookies;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
