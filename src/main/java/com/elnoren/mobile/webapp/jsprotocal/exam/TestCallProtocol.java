/*
 * Registers the CLIENT_TEST_CALL name with an executor whose execute ignores its message and whose
 * destory only delegates to the base class, so calls under this name have no effect here.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_TEST_CALL")
public class TestCallProtocol extends BaseJsExecutor {
    public TestCallProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void execute(String message) {
    }
}
