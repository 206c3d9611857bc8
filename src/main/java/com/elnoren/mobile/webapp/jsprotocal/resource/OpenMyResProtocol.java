/*
 * Handles the CLIENT_OPEN_MYRES request only by showing a toast with the deprecated-executor
 * string; the argument is ignored and the page gets no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_MYRES")
@Deprecated
public class OpenMyResProtocol extends BaseJsExecutor {

    public OpenMyResProtocol(Activity activity, WebClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void execute(String argument) {
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
