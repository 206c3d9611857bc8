/*
 * Closes the hosting activity whenever the web page calls this protocol; the value sent by the
 * page is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_CLOSE_KETANGFEEDBACK")
public class CloseKetangFeedback extends BaseJsExecutor {


    public CloseKetangFeedback(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        activity.finish();
    }
}
