/*
 * Marked deprecated; execute ignores its argument and only shows a toast with the
 * deprecated-executor message, with no navigation.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Deprecated
@Protocol(name = "CLIENT_GOTO_HOME_TAB")
public class GotoHomeTabProtocol extends BaseJsExecutor {

    public GotoHomeTabProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String arg) {
        CxToast.makeText(this.activity, activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
