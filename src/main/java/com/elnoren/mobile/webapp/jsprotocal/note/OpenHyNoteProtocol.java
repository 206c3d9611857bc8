/*
 * Marked deprecated: whatever the param, execute only shows a toast with the
 * string_deprecated_js_executor text and performs no note action.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Context;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Deprecated
@Protocol(name = "CLIENT_OPEN_HYNOTE")
public class OpenHyNoteProtocol extends BaseJsExecutor {
    public OpenHyNoteProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String param) {
        // The activity serves as the Context for both the resource lookup and the toast.
        Context context = activity;
        CxToast.makeText(context, context.getResources().getString(R.string.string_deprecated_js_executor)).show();
    }
}
