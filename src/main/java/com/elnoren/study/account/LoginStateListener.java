/*
 * Receives a login outcome: cancelled, failed with a message, or succeeded with a user id.
 */
package com.elnoren.study.account;

public interface LoginStateListener {
    void onCancel();

    void onError(String error);

    void onSuccess(String uid);
}
