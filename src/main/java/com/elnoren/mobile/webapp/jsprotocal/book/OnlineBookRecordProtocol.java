/*
 * Sends a book's stored reading record back to the web page. execute reads ssid from the JSON
 * params. When it is present, sendReadRecord loads the record in a retrying background job,
 * serialises it to JSON and passes the text to triggerCallback when the job completes.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.reader.pdz.CReadRecord;
import com.elnoren.reader.pdz.ReadRecordLoader;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 在线阅读记录同步
 */
@Protocol(name = "CLIENT_ONLINE_BOOK_RECORD")
public class OnlineBookRecordProtocol extends BaseJsExecutor{
    public OnlineBookRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void sendReadRecord(final String ssid) {
        // The record is loaded as background work rather than on the thread that called execute.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        CReadRecord record = ReadRecordLoader.loadReadRecord(ssid);
                        if (record != null) {
                            return JsonUtils.toJson(record);
                        }
                        return null;
                    }
                })
                .enqueue(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String data) {
                        // When there is no record the work returns null, so the page gets no
                        // callback at all; failures that reach onError are dropped as well.
                        if (!TextUtils.isEmpty(data)) {
                            triggerCallback(data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void execute(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString returns an empty string for a missing ssid, which skips the lookup;
            // malformed JSON is only logged.
            String ssid = jsonObject.optString("ssid");
            if (!TextUtils.isEmpty(ssid)) {
                sendReadRecord(ssid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
