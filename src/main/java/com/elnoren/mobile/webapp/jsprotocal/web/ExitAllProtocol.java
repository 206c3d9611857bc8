/*
 * Returns to the main tab screen for CLIENT_EXIT_ALL and ignores the page's argument.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 回到首层
 */
@Protocol(name = "CLIENT_EXIT_ALL")
public class ExitAllProtocol extends BaseJsExecutor {

    public ExitAllProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {//args参数废弃
        Intent intent = new Intent(activity, MainTabActivity.class);
        // CLEAR_TOP finishes every activity above an existing main tab activity, and SINGLE_TOP
        // lets that instance receive the intent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
