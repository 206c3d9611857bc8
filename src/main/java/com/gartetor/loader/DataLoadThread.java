package com.gartetor.loader;

import android.content.Context;

import com.gartetor.util.HttpUtil2;

import java.util.Map;

/**
 * Fetches url (a GET, or a POST of params) on a thread of its own and gives the answer to its
 * listener there, as a Result holding the raw text (status 1) or the failure (status 0).
 */
public class DataLoadThread {

    public interface OnCompleteListener {
        /** noError tells whether an answer came; id is the id the thread was made with. */
        void onCompleteInBackground(Context context, boolean noError, int id, Result result);
    }

    public final Context context;
    public final int id;
    public final String url;
    public final Map<String, String> params;
    public OnCompleteListener onCompleteListener;

    public DataLoadThread(Context context, int id, String url) {
        this(context, id, url, null);
    }

    public DataLoadThread(Context context, int id, String url, Map<String, String> params) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.params = params;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /** Starts the request; the listener is called on the request's thread when it ends. */
    public void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = new Result();
                String text = params == null ? HttpUtil2.get(url) : HttpUtil2.post(url, params);
                if (text == null) {
                    result.setStatus(0);
                    result.setMessage("network error");
                } else {
                    result.setStatus(1);
                    result.setRawData(text);
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onCompleteInBackground(context, text != null, id, result);
                }
            }
        }, "DataLoadThread-" + id).start();
    }
}
