/*
 * Callback pair receiving the same result type on success and failure.
 */
package com.elnoren.mobile.player.course.model;

public interface ResultCallback2<T> {
    void onSuccess(T r);

    void onFailure(T r);
}
