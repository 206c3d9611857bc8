/*
 * Handles the join-meeting protocol name by only showing the deprecated-executor toast. The value
 * passed by the page is ignored and no callback is sent back to it.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.content.Context;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_JOIN_AV_MEETING")
@Deprecated
public class JoinAvMeeting extends BaseJsExecutor {
    public JoinAvMeeting(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        Context context = activity;
        CxToast.makeText(context, context.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
