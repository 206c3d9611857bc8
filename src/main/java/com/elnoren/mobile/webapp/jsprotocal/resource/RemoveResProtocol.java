/*
 * Registers the CLIENT_REMOVE_RES request; execute returns at once on a blank argument and
 * otherwise also performs no action and sends no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_REMOVE_RES")
public class RemoveResProtocol extends BaseJsExecutor {

    public RemoveResProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void execute(String argument) {
        if (StringUtils3.isBlank(argument)) {
            return;
        }
    }
}
