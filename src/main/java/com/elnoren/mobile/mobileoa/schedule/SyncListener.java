package com.elnoren.mobile.mobileoa.schedule;

/**
 * Result of one sync step with the to-do server (pull, label push, schedule push).
 */
public interface SyncListener {
    void onSuccess();

    void onFail();
}
