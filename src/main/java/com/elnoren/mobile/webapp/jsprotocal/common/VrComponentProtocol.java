/*
 * execute passes a non-blank argument, unparsed, as "vrParam" to VrActivity. The web view's
 * current page title goes in as "title", and both are sent inside an "args" bundle.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.vr.VrActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_VR_COMPONENT")
public class VrComponentProtocol extends BaseJsExecutor {

    public VrComponentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openVrActivity(String vrParams) {
        Intent intent = new Intent(activity, VrActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vrParam", vrParams);
        // The title is read when the request runs, so it belongs to whatever page is loaded at
        // that moment.
        bundle.putString("title", webClient.getWebView().getTitle());
        intent.putExtra("args", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String arg) {
        if (StringUtils3.isBlank(arg)) {
            return;
        }
        openVrActivity(arg);
    }
}
