/*
 * A deprecated executor: every call only shows the deprecated-executor toast and otherwise ignores
 * its message.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_FACE_REC")
@Deprecated
public class FaceRecProtocol extends BaseJsExecutor {

    public FaceRecProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(final String message) {
        // The message is never read, so an empty or null message still produces the toast.
        CxToast.makeText(activity,activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
