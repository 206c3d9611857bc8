package com.elnoren.study.account;

/**
 * A LoginCallback with nothing to do on each event: listeners override only the events they handle.
 */
public class AccountChangeAdapter implements LoginCallback {
    @Override
    public void onSuccess() {
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailure() {
    }
}
