/*
 * Listener notified once a pending user verification has finished.
 */
package com.elnoren.mobile.study.course;

public interface VerificationCallback {

    void onVerificationDone();

}
