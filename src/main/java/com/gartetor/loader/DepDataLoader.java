package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;

/**
 * Loads the answer of the request in args ("apiUrl" or "url", "fieldsMap", "filesMap") as a
 * TData&lt;T&gt;; a failed request or unreadable answer gives result 0 with the reason in errorMsg.
 */
public class DepDataLoader<T> extends AsyncTaskLoader<TData<T>> {
    public final Bundle args;
    public final Class<T> dataClass;
    public TData<T> data;

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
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
    public void deliverResult(TData<T> answer) {
        data = answer;
        super.deliverResult(answer);
    }

    @Override
    public TData<T> loadInBackground() {
        String text = DataLoader.fetch(args);
        TData<T> answer = text == null ? null : DataParser.<TData<T>>parseAnswer(text, TData.class, dataClass);
        if (answer == null) {
            answer = new TData<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }
}
