/*
 * Closes the current web activity for CLIENT_EXIT_WEBAPP. exitWebApp sets RESULT_OK with an intent
 * whose goBack extra is true, then finishes. The page's argument is ignored, and onActivityResult
 * only forwards to the base class.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 关闭一级网页
 */
@Protocol(name = "CLIENT_EXIT_WEBAPP")
public class ExitWebAppProtocol extends BaseJsExecutor {

    public ExitWebAppProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void exitWebApp() {
        Intent intent = new Intent();
        intent.putExtra("goBack", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void execute(String args) {
        exitWebApp();
    }
}
