/*
 * Keeps the "CLIENT_POST_DATAINFO" bridge name registered, but each call only shows a toast with
 * the deprecation string resource; the params are ignored and nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_POST_DATAINFO")
@Deprecated
public class DeprecatedDataInfoProtocol extends BaseJsExecutor {

    public DeprecatedDataInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
