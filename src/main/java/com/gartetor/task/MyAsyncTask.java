package com.gartetor.task;

import android.os.AsyncTask;

/** The app's AsyncTask base: subclasses report progress and results through an optional TaskListener. */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private TaskListener taskListener;
    private boolean handingOn;

    /**
     * Callers use setListener, setAsyncTaskListener and setTaskListener alike, and a task that keeps its own
     * listener overrides one of the three: each name hands the listener on once, so it reaches that override.
     */
    public void setListener(TaskListener listener) {
        this.taskListener = listener;
        if (!handingOn) {
            handingOn = true;
            try {
                setTaskListener(listener);
            } finally {
                handingOn = false;
            }
        }
    }

    public void setAsyncTaskListener(TaskListener listener) {
        setListener(listener);
    }

    public void setTaskListener(TaskListener listener) {
        setAsyncTaskListener(listener);
    }

    public TaskListener getAsyncTaskListener() {
        return taskListener;
    }

    public boolean isFinished() {
        return getStatus() == Status.FINISHED;
    }
}
