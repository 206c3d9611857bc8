package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TDataList;

/** Loads the answer of the request in args as a TDataList&lt;T&gt; (see AnswerLoader). */
public class DataListLoader<T> extends AnswerLoader<TDataList<T>, T> {
    /** The flag the callers pass as fourth argument (false at every call); loading does not depend on it. */
    public final boolean keepData;

    public DataListLoader(Context context, Bundle args, Class<T> dataClass, boolean keepData) {
        super(context, args, TDataList.class, dataClass);
        this.keepData = keepData;
    }

    @Override
    TDataList<T> failed(String reason) {
        TDataList<T> answer = new TDataList<>();
        answer.setResult(0);
        answer.setErrorMsg(reason);
        return answer;
    }
}
