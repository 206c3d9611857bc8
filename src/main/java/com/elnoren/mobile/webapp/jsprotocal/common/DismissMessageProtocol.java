/*
 * Ignores the page's params. It posts a ForceOprationMsgEvent built with 2 and an empty string on
 * the default EventBus, and subscribers registered there react to it.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.webapp.ForceOprationMsgEvent;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_DISMISS_MESSAGE")
public class DismissMessageProtocol extends BaseJsExecutor {

    public DismissMessageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        ForceOprationMsgEvent event = new ForceOprationMsgEvent(2, "");
        EventBus.getDefault().post(event);
    }

}
