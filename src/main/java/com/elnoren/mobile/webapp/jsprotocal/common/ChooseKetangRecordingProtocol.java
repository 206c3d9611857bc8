/*
 * Registers a bridge handler for "CLIENT_CHOOSE_KETANGRECORDING" whose execute does nothing with
 * its params and never answers the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * 课堂录音
 */

@Protocol(name = "CLIENT_CHOOSE_KETANGRECORDING")
public class ChooseKetangRecordingProtocol extends BaseJsExecutor {

    public ChooseKetangRecordingProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The inherited protocolName field is set to the same string as the annotation.
        protocolName = "CLIENT_CHOOSE_KETANGRECORDING";
    }

    @Override
    public void execute(String params) {
    }
}
