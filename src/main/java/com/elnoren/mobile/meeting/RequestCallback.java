/*
 * Receives a request's string result on success, or an error message.
 */
package com.elnoren.mobile.meeting;

public interface RequestCallback {
    void onSuccess(String result);
    void onError(String errorMsg);
}
