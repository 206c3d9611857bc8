/*
 * Callbacks for a login attempt's four possible outcomes.
 */
package com.elnoren.study.account;

public interface LoginCallback {
    void onSuccess();
    void onSkip();
    void onCancel();
    void onFailure();
}
