/*
 * A LoginFlowListener whose callbacks all do nothing, for callers that need a listener but want no
 * reactions.
 */
package com.elnoren.study.account;

public class EmptyAccountListener implements LoginFlowListener {
    @Override
    public void onFinish() {

    }

    @Override
    public void onRedirect(String url) {
    }

    @Override
    public void onFailure(String errorMsg) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBindRequired(String phone, String phoneUrl) {
    }
}
