/*
 * Keeps CLIENT_PROJECTOR_FILE registered while its action is retired: execute ignores the message
 * and only shows the string_deprecated_js_executor toast.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.book.BookProtocolBase;
import com.gartetor.ui.WebClient;

/**
 * CLIENT_PROJECTOR_FILE已经过时
 */
@Protocol(name = "CLIENT_PROJECTOR_FILE")
@Deprecated
public class DeprecatedProjectorFileProtocol extends BookProtocolBase {

    public DeprecatedProjectorFileProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String message) {
        // Extends BookProtocolBase, unlike the other retired projector handlers, but the message
        // is never read here.
        CxToast.makeText(activity, activity.getResources().getString(R.string.string_deprecated_js_executor))
                .show();
    }
}
