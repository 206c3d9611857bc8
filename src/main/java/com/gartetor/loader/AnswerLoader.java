package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.support.DataLoader;

/**
 * Loads the answer of the request in args ("apiUrl" or "url", "fieldsMap", "filesMap") as a
 * wrapper&lt;T&gt;; a failed request or unreadable answer gives failed(reason).
 */
public abstract class AnswerLoader<A, T> extends AsyncTaskLoader<A> {
    public final Bundle args;
    public final Class<T> dataClass;
    final Class<?> wrapper;
    public A data;

    AnswerLoader(Context context, Bundle args, Class<?> wrapper, Class<T> dataClass) {
        super(context);
        this.args = args == null ? new Bundle() : args;
        this.wrapper = wrapper;
        this.dataClass = dataClass;
    }

    /** An answer with result 0 and the reason in errorMsg. */
    abstract A failed(String reason);

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(A answer) {
        data = answer;
        super.deliverResult(answer);
    }

    @Override
    public A loadInBackground() {
        String text = DataLoader.fetch(args);
        A answer = text == null ? null : DataParser.<A>parseAnswer(text, wrapper, dataClass);
        if (answer == null) {
            answer = failed(text == null ? "network error" : "the answer could not be read");
        }
        return answer;
    }
}
