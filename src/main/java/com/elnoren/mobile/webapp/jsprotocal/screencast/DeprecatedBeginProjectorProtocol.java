/*
 * Keeps CLIENT_BEGIN_PROJECTOR registered while its action is retired: execute ignores the message
 * and only shows a toast with the string_deprecated_js_executor text.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * CLIENT_BEGIN_PROJECTOR已经过时
 */
@Protocol(name = "CLIENT_BEGIN_PROJECTOR")
@Deprecated
public class DeprecatedBeginProjectorProtocol extends BaseJsExecutor {

    public DeprecatedBeginProjectorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String message) {
        // Uses the base class's activity field directly; the message is never read, even when null
        // or empty.
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor))
                .show();
    }
}
