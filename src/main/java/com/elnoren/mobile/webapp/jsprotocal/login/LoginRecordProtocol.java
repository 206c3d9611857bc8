/*
 * Binds the CLIENT_LOGIN_RECORD protocol name to a BaseJsExecutor built from an activity and a web
 * client. Its execute takes no action and sends nothing back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.login;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_LOGIN_RECORD")
public class LoginRecordProtocol extends BaseJsExecutor {
    public LoginRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
    }
}
