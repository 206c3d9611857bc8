package com.gartetor.task;

/** Runs an action in the background, telling its callback before and after. */
public class RunnableTask extends MyAsyncTask<Void, Void, Object> {

    public interface Action {
        void run();
    }

    public Action action;
    public TaskListener callback;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setCallback(TaskListener callback) {
        this.callback = callback;
    }

    /** Starts the action on the background executor. */
    public void execute() {
        super.execute();
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) callback.onPreExecute();
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (action != null) action.run();
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) callback.onPostExecute(result);
    }
}
