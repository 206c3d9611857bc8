package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataListNew;

/** Loads the answer of the request in args as a TDataListNew&lt;T&gt; (see AnswerLoader). */
public class DataListLoaderNew<T> extends AnswerLoader<TDataListNew<T>, T> {
    /** The flag the callers pass as fourth argument (false at every call); loading does not depend on it. */
    public final boolean keepData;

    public DataListLoaderNew(Context context, Bundle args, Class<T> dataClass, boolean keepData) {
        super(context, args, TDataListNew.class, dataClass);
        this.keepData = keepData;
    }

    @Override
    TDataListNew<T> failed(String reason) {
        TDataListNew<T> answer = new TDataListNew<>();
        answer.setResult(0);
        answer.setErrorMsg(reason);
        return answer;
    }
}
