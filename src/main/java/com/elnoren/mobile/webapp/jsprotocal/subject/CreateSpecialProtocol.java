/*
 * Opens CreateSubjectActivity when the web page calls CLIENT_CREATE_SPECIAL, setting the int extra
 * type to 30720.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialProtocol extends BaseJsExecutor {

    public CreateSpecialProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    /**
     * Skips the launch if the host activity is already finishing.
     */
    private void openCreateSubject() {
        if (activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String value) {
        // The content of value is never read, so any non-empty string opens the page.
        if (StringUtils3.isEmpty(value)) {
            return;
        }
        openCreateSubject();
    }
}
