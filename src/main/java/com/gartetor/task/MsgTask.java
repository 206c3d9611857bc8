/*
 * Runs one GET request as a MyAsyncTask, forwarding start and end to the optional listener. It
 * turns the reply text into a TMsg. When dataClass is JSONObject, the reply is read field by field
 * with org.json; any other class goes to DataParser. The task always ends with a non-null TMsg,
 * successful or failed.
 */
package com.gartetor.task;

import android.content.Context;

import com.gartetor.loader.DataParser;
import com.gartetor.to.TMsg;
import com.gartetor.util.HttpUtil2;

import org.json.JSONObject;

/**
 * Fetches url in the background and gives its answer, read as a TMsg&lt;T&gt;, to the listener's
 * onPostExecute (a failed request gives result 0 with the reason in errorMsg).
 */
public class MsgTask<T> extends MyAsyncTask<String, Object, TMsg<T>> {
    public final Context context;
    public final String url;
    public final Class<T> dataClass;
    public final TaskListener listener;

    public MsgTask(Context context, String url, Class<T> dataClass, TaskListener listener) {
        this.context = context;
        this.url = url;
        this.dataClass = dataClass;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) listener.onPreExecute();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected TMsg<T> doInBackground(String... params) {
        String text = HttpUtil2.get(url);
        TMsg<T> answer = null;
        if (text != null) {
            // For JSONObject callers, result defaults to 0 when absent and errorMsg to null; a msg
            // or data that is not an object becomes null. The casts are unchecked but hold because
            // T is JSONObject here.
            if (dataClass == JSONObject.class) {
                try {
                    JSONObject json = new JSONObject(text);
                    answer = new TMsg<>();
                    answer.setResult(json.optInt("result"));
                    answer.setErrorMsg(json.optString("errorMsg", null));
                    answer.setMsg((T) json.optJSONObject("msg"));
                    answer.setData((T) json.optJSONObject("data"));
                } catch (Exception e) {
                    // Text that is not a JSON object ends up in the failure answer below, with the
                    // read-failure message.
                    answer = null;
                }
            } else {
                answer = DataParser.parseAnswer(text, TMsg.class, dataClass);
            }
        }
        if (answer == null) {
            answer = new TMsg<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }

    @Override
    protected void onPostExecute(TMsg<T> result) {
        if (listener != null) listener.onPostExecute(result);
    }
}
