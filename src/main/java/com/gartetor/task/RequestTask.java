package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.to.TMsgList;
import com.gartetor.util.HttpUtil2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import callback.RequestCallback;

/**
 * Posts params to url in the background and hands the answer, read as a TMsgList&lt;T&gt;, to the
 * callback given to execute (on the main thread); a failed request or an unreadable answer goes to
 * onError. The listener, when given, is told before and after like the other tasks' listeners.
 */
public class RequestTask<T> extends MyAsyncTask<RequestCallback, Object, Object> {
    public final Context context;
    public final String url;
    public final Map<String, Object> params;
    public final Class<T> dataClass;
    public final TaskListener listener;
    public RequestCallback callback;

    public RequestTask(Context context, String url, Map<String, Object> params, Class<T> dataClass, TaskListener listener) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPreExecute();
    }

    @Override
    protected Object doInBackground(RequestCallback... callbacks) {
        callback = callbacks != null && callbacks.length > 0 ? callbacks[0] : null;
        Map<String, String> fields = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) fields.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        String text = HttpUtil2.post(url, fields);
        if (text == null) {
            return new IOException("network error: " + url);
        }
        TMsgList<T> answer = DataParser.parseAnswer(text, TMsgList.class, dataClass);
        if (answer == null) {
            return new IOException("the answer could not be read");
        }
        return answer;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener != null) listener.onPostExecute(result);
        if (callback == null) return;
        if (result instanceof Throwable) {
            callback.onError((Throwable) result);
        } else {
            callback.onComplete(result);
        }
    }
}
