/*
 * Reports the outcome of marking a tip read: no data on success, a message on failure.
 */
package com.elnoren.mobile.mobileoa.approval;

public interface MarkReadCallback {
    void onSuccess();

    void onError(String output);
}
