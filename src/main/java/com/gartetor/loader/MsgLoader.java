package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;

import com.gartetor.to.TMsg;

/** Loads the answer of the request in args as a TMsg&lt;T&gt; (see AnswerLoader). */
public class MsgLoader<T> extends AnswerLoader<TMsg<T>, T> {

    public MsgLoader(Context context, Bundle args, Class<T> dataClass) {
        super(context, args, TMsg.class, dataClass);
    }

    @Override
    TMsg<T> failed(String reason) {
        TMsg<T> answer = new TMsg<>();
        answer.setResult(0);
        answer.setErrorMsg(reason);
        return answer;
    }
}
