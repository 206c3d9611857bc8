/*
 * Relays the CLIENT_RICHEIDTOR_EDIT_MENU payload from the web page onto the default EventBus,
 * wrapped in a ContextTextHolder, so any subscriber can react without holding this executor.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import holder.ContextTextHolder;

import org.greenrobot.eventbus.EventBus;

@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_MENU")
public class EditMenuProtocol extends BaseJsExecutor {

    public EditMenuProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        // The JSON is passed on unparsed together with the activity. No callback goes back to the
        // page from here.
        EventBus.getDefault().post(new ContextTextHolder(activity, json));
    }

}
