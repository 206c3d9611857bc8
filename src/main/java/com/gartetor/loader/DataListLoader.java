package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataList;

/**
 * Loads the answer of the request in args ("apiUrl" or "url", "fieldsMap", "filesMap") as a
 * TDataList&lt;T&gt;; a failed request or unreadable answer gives result 0 with the reason in errorMsg.
 */
public class DataListLoader<T> extends AsyncTaskLoader<TDataList<T>> {
    public final Bundle args;
    public final Class<T> dataClass;
    /** The flag the callers pass as fourth argument (false at every call); loading does not depend on it. */
    public final boolean keepData;
    public TDataList<T> data;

    public DataListLoader(Context context, Bundle args, Class<T> dataClass, boolean keepData) {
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
    public void deliverResult(TDataList<T> answer) {
        data = answer;
        super.deliverResult(answer);
    }

    @Override
    public TDataList<T> loadInBackground() {
        String text = DataLoader.fetch(args);
        TDataList<T> answer = text == null ? null : DataParser.<TDataList<T>>parseAnswer(text, TDataList.class, dataClass);
        if (answer == null) {
            answer = new TDataList<>();
            answer.setResult(0);
            answer.setErrorMsg(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }
}
