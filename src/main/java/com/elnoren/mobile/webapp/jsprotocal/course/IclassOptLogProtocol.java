/*
 * Passes the page's raw request text to FanyaLogHelper to be saved, with the activity as context.
 * Nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_ICLASS_OPT_LOG")
public class IclassOptLogProtocol extends BaseJsExecutor {
    public IclassOptLogProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Any exception from saving is logged and swallowed, so a failed save never reaches the web
     * bridge.
     */
    public final void saveOptLog(String data) {
        try {
            FanyaLogHelper.getInstance().saveLog(activity, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String data) {
        saveOptLog(data);
    }
}
