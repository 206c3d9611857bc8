package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataListNew;

/**
 * Loads the answer of the request in args ("apiUrl" or "url", "fieldsMap", "filesMap") as a
 * TDataListNew&lt;T&gt;; a failed request or unreadable answer gives result 0 with the reason in errorMsg.
 */
public class DataListLoaderNew<T> extends AsyncTaskLoader<TDataListNew<T>> {
    public final Bundle args;
    public final Class<T> dataClass;
    /** The flag the callers pass as fourth argument (false at every call); loading does not depend on it. */
    public final boolean keepData;
    public TDataListNew<T> data;

    public DataListLoaderNew(Context context, Bundle args, Class<T> dataClass, boolean keepData) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.dataClass = dataClass;
        this.keepData = keepData;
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
    public void deliverResult(TDataListNew<T> answer) {
        data = answer;
        super.deliverResult(answer);
    }

    @Override
    public TDataListNew<T> loadInBackground() {
        String text = DataLoader.fetch(args);
        TDataListNew<T> answer = text == null ? null : DataParser.<TDataListNew<T>>parseAnswer(text, TDataListNew.class, dataClass);
        if (answer == null) {
            answer = new TDataListNew<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }
}
