package com.gartetor.task;

/** Listens to the stages of a background task. */
public interface TaskListener {
    default void onPreExecute() {
    }

    default void onPostExecute(Object result) {
    }

    default void onUpdateProgress(Object progress) {
    }
}
