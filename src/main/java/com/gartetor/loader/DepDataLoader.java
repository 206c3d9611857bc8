package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TData;

/** Loads the answer of the request in args as a TData&lt;T&gt; (see AnswerLoader). */
public class DepDataLoader<T> extends AnswerLoader<TData<T>, T> {

    public DepDataLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context, args, TData.class, dataClass);
    }

    @Override
    TData<T> failed(String reason) {
        TData<T> answer = new TData<>();
        answer.setResult(0);
        answer.setErrorMsg(reason);
        return answer;
    }
}
