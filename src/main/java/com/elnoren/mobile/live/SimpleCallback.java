/*
 * Single-method callback that is notified when the user confirms.
 */
package com.elnoren.mobile.live;

/**
 * Simple callback
 */

public interface SimpleCallback {
    void onConfirm();
}
