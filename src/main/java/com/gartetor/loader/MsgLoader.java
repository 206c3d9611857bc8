package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TMsg;

/**
 * Loads the answer of the request in args ("apiUrl" or "url", "fieldsMap", "filesMap") as a
 * TMsg&lt;T&gt;; a failed request or unreadable answer gives result 0 with the reason in errorMsg.
 */
public class MsgLoader<T> extends AsyncTaskLoader<TMsg<T>> {
    public final Bundle args;
    public final Class<T> dataClass;
    public TMsg<T> data;

    public MsgLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.dataClass = dataClass;
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(TMsg<T> answer) {
        data = answer;
        super.deliverResult(answer);
    }

    @Override
    public TMsg<T> loadInBackground() {
        String text = DataLoader.fetch(args);
        TMsg<T> answer = text == null ? null : DataParser.<TMsg<T>>parseAnswer(text, TMsg.class, dataClass);
        if (answer == null) {
            answer = new TMsg<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }
}
