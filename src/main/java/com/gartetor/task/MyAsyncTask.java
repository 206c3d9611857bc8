package com.gartetor.task;

import android.os.AsyncTask;

/** The app's AsyncTask base: subclasses report progress and results through an optional TaskListener. */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private TaskListener taskListener;

    public void setListener(TaskListener listener) {
        this.taskListener = listener;
    }

    public void setAsyncTaskListener(TaskListener listener) {
        setListener(listener);
    }

    /** The tasks that keep their own listener override setAsyncTaskListener; this name reaches them too. */
    public void setTaskListener(TaskListener listener) {
        setAsyncTaskListener(listener);
    }

    public TaskListener getAsyncTaskListener() {
        return taskListener;
    }
}
