/*
 * Handles the CLIENT_OPEN_REMIND protocol by ignoring the page's value and showing a toast with
 * the deprecated-executor string.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

/**
 * 弃用的js code处理器
 */
@Protocol(name = "CLIENT_OPEN_REMIND")
@Deprecated
public class DeprecatedRemindExecutor extends BaseJsExecutor {


    public DeprecatedRemindExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // Needs activity, so it only works before destory clears it.
        CxToast.makeText(activity,activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
