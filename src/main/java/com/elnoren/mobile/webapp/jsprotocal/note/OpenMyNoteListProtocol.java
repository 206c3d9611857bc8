/*
 * Opens the user's note list, jumping straight to one notebook when the JSON param names a
 * fileCid.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_MY_NOTE_LIST")
public class OpenMyNoteListProtocol extends BaseJsExecutor {

    public OpenMyNoteListProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openMyNoteList(String json) {

        try {
            // A non-empty fileCid opens that notebook through
            // NoteListResultFragment.openNoteBookById and returns before the default path below.
            JSONObject jsonObject = new JSONObject(json);
            String fileCid = jsonObject.optString("fileCid", "");
            if (!StringUtils3.isEmpty(fileCid)) {
                NoteListResultFragment.openNoteBookById(activity, fileCid);
                return;
            }

        } catch (Exception e) {
            // A parse failure is only logged under protocolName; control falls through to the
            // default list, as it does when fileCid is absent or empty.
            LogFacade.createWriter().getLogger().error(protocolName, "e = " + e);
        }
        // Default path: an Intent naming NoteListResultFragment with an empty Bundle of extras,
        // started through startActivity2.
        Intent intent = new Intent(activity, NoteListResultFragment.class);
        Bundle param = new Bundle();
        intent.putExtras(param);
        startActivity2(intent);
    }

    @Override
    public void execute(String param) {
        this.openMyNoteList(param);
    }
}
