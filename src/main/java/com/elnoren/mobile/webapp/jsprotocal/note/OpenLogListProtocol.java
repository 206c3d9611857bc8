/*
 * Opens the log list screen through CommonLogLauncher and ignores the request parameters. Calls
 * that CommonUtils.isFastClick reports as rapid repeats are dropped, so the screen is not opened
 * twice.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.note.CommonLogLauncher;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_LOG_LIST")
public class OpenLogListProtocol extends BaseJsExecutor {
    public OpenLogListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        CommonLogLauncher.launch(activity);
    }
}
