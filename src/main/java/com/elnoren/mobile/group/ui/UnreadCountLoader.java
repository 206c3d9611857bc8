package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;

import com.gartetor.loader.DataParser;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Asks the server at url how many items the user has not seen yet (the praise count of the reply
 * list), and tells the listener the count, or the error, and then that it finished.
 */
public class UnreadCountLoader {

    public interface UnreadCountListener {
        void onUnreadCount(int count);

        void onFinish();

        void onError(String errorMsg);
    }

    public final String url;
    public final Context context;
    public UnreadCountListener listener;

    public UnreadCountLoader(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public void setListener(UnreadCountListener listener) {
        this.listener = listener;
    }

    /**
     * The request runs in the background; its answer is delivered while owner is alive, to the
     * listener and then to callback.
     */
    public void loadUnreadCount(LifecycleOwner owner, final TaskCallback<Object> callback) {
        JobFactory.createSimpleJob().submit(new BackgroundWork<TData<Integer>>() {
            @Override
            public TData<Integer> doInBackground() {
                Bundle args = new Bundle();
                args.putString("url", url);
                String text = DataLoader.fetch(args);
                return text == null ? null : DataParser.<TData<Integer>>parseAnswer(text, TData.class, Integer.class);
            }
        }).enqueueWithLifecycle(owner, new TaskCallback<TData<Integer>>() {
            @Override
            public void onComplete(TData<Integer> answer) {
                if (listener != null) {
                    if (answer != null && answer.getResult() == 1 && answer.getData() != null) {
                        listener.onUnreadCount(answer.getData());
                    } else {
                        listener.onError(answer == null ? "" : answer.getErrorMsg());
                    }
                    listener.onFinish();
                }
                if (callback != null) {
                    callback.onComplete(answer);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (listener != null) {
                    listener.onError(ex.getMessage());
                    listener.onFinish();
                }
                if (callback != null) {
                    callback.onError(ex);
                }
            }
        });
    }
}
