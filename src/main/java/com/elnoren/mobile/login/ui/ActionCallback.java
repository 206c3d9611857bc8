/*
 * Declares one callback method, onAction, with no arguments and no result.
 */
package com.elnoren.mobile.login.ui;

public interface ActionCallback {
    void onAction();
}
