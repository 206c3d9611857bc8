/*
 * Receives a live view's visibility, title, URL, error, retry, status and switch-state changes.
 */
package com.elnoren.mobile.rklive;

public interface LiveCallback {
    void onVisibilityChanged(boolean visible);
    void onTitleChanged(String title);
    void onUrlChanged(String url);
    void onError(String errorMessage);
    void onRetry();
    void onStatusChanged(int status);
    void onSwitchChanged(boolean isOpen);
}
