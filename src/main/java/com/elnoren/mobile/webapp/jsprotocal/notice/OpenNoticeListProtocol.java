/*
 * Starts NoticeListActivity from the host activity, ignoring whatever value the page sends and
 * sending no answer.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

/**
 * Opens the list of the user's notices.
 */
@Protocol(name = "CLIENT_OPEN_NOTICE_LIST")
public class OpenNoticeListProtocol extends BaseJsExecutor {

    public OpenNoticeListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        // Launched with plain startActivity, so no result comes back through onActivityResult.
        activity.startActivity(new Intent(activity, NoticeListActivity.class));
    }
}
