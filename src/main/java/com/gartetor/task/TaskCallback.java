package com.gartetor.task;

/** A task listener that is also told the typed outcome: onComplete on success, onError on failure. */
public interface TaskCallback<T> extends TaskListener {
    default void onComplete(T result) {
    }

    default void onError(Throwable throwable) {
    }
}
