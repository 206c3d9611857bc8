/*
 * Handles the meeting-record-actions protocol name by only showing the deprecated-executor toast.
 * The value passed by the page is ignored and the page receives no callback or reply.
 */
package com.elnoren.mobile.webapp.jsprotocal.metting;

import android.app.Activity;
import android.content.Context;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_MEETING_RECORD_ACTIONS")
@Deprecated
public class MeetingRecordActions extends BaseJsExecutor {
    public MeetingRecordActions(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        Context context = activity;
        CxToast.makeText(context, context.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
