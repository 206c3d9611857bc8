/*
 * Runs one POST request as a MyAsyncTask. onPreExecute and onPostExecute forward to the optional
 * listener on the main thread. doInBackground posts the fields and reads the reply text as a
 * TDataList of dataClass items. The result handed on is never null, so a listener gets an answer
 * object whether the request worked or not.
 */
package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.to.TDataList;
import com.gartetor.util.HttpUtil2;

import java.util.Map;

/**
 * Posts fields to url in the background and gives the answer, read as a TDataList&lt;T&gt;, to
 * the listener's onPostExecute (a failed request gives result 0 with the reason in errorMsg).
 */
public class DataListPostTask<T> extends MyAsyncTask<String, Object, TDataList<T>> {
    public final Context context;
    public final String url;
    public final Map<String, String> fields;
    public final Class<T> dataClass;
    public final TaskListener listener;

    public DataListPostTask(Context context, String url, Map<String, String> fields, Class<T> dataClass, TaskListener listener) {
        this.context = context;
        this.url = url;
        this.fields = fields;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPreExecute();
    }

    @Override
    protected TDataList<T> doInBackground(String... params) {
        // The execute params are ignored; url and fields come from the constructor.
        String text = HttpUtil2.post(url, fields);
        TDataList<T> answer = text == null ? null : DataParser.<TDataList<T>>parseAnswer(text, TDataList.class, dataClass);
        // Covers two failures: a null text (no reply) gives "network error", and a reply
        // DataParser can't read gives the read-failure message; either way result is 0.
        if (answer == null) {
            answer = new TDataList<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }

    @Override
    protected void onPostExecute(TDataList<T> result) {
        if (listener != null) listener.onPostExecute(result);
    }
}
