/*
 * Callbacks for one login attempt: finish, redirect, failure, cancel, or a required account
 * binding.
 */
package com.elnoren.study.account;

public interface LoginFlowListener {
    void onFinish();

    void onRedirect(String redirectUrl);

    void onFailure(String errorMsg);

    void onCancel();

    void onBindRequired(String bindUrl, String ignoreUrl);
}
