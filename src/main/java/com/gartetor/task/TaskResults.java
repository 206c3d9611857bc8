package com.gartetor.task;

import android.content.Context;

import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;

/** Answers made on the client when a background job fails before the server could answer. */
public class TaskResults {

    /** A failed answer (result 0) whose errorMsg is message, or else the text for the exception. */
    @SuppressWarnings("rawtypes")
    public static TDataList generateErrorResult(Context context, Throwable e, String message) {
        TDataList answer = new TDataList();
        answer.setResult(0);
        answer.setErrorMsg(message != null ? message : ImageLoader2.getErrorMessage(context, e));
        return answer;
    }
}
