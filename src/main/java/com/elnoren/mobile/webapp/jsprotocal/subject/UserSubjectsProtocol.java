/*
 * Opens the subject list screen with a toolbar whenever the page asks, ignoring params. The fixed
 * arguments "protocol" and 1 are passed through as they are.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;

import com.elnoren.mobile.resource.ResSubjectActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_USER_SUBJECTS")
public class UserSubjectsProtocol extends BaseJsExecutor {

    public UserSubjectsProtocol(Activity fragment, WebClient webClient) {
        super(fragment, webClient);
    }

    @Override
    public void execute(String params) {
        ResSubjectActivity.launchWithToolbar(this.getActivity(),
                "protocol",
                1);
    }

}
