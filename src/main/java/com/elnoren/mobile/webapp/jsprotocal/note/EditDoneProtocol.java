/*
 * Handles the CLIENT_RICHEIDTOR_EDIT_DONE call from the web page. It hands the page's raw JSON
 * back to whatever started the hosting activity, then closes that activity.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_RICHEIDTOR_EDIT_DONE")
public class EditDoneProtocol extends BaseJsExecutor {

    public EditDoneProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String json) {
        Intent it = new Intent();
        it.putExtra("Vaule", json);
        // The result is set before finish(). The caller gets RESULT_OK, with the unparsed JSON in
        // the "Vaule" extra.
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }

}
