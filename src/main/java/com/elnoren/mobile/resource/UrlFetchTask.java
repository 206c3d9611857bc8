package com.elnoren.mobile.resource;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import app.util4.CommonUtils2;

import java.util.Map;

public class UrlFetchTask extends MyAsyncTask<String, Void, Void> {

    public Context context;
    public Map<String, String> extraParams;

    public UrlFetchTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(String[] params) {
        String url = "";
        if (params != null && params.length > 0) {
            url = params[0];
        }
        if (!StringUtils3.isBlank(url) && CommonUtils2.isNetworkAvailable(context)) {
            if (extraParams != null) {
                HttpUtil2.post(url, extraParams);
            } else {
                HttpUtil2.get(url);
            }
        }

        return null;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }
}
