/*
 * Opens a note folder named by the JSON param in ShareNoteListActivity, passing its cid and name
 * as Intent extras.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_FOLDER")
public class OpenNoteFolderProtocol extends BaseJsExecutor {

    public OpenNoteFolderProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Does no validation itself; execute is what rejects an empty cid before calling here.
     */
    public final void openNoteFolder(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String param) {
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
            // noteBookCid is required, and an empty or absent one returns without opening
            // anything; noteBookName becomes an empty string when absent. Malformed JSON is
            // printed and ignored.
            String noteBookCid = jsonObject.optString("noteBookCid");
            String noteBookName = jsonObject.optString("noteBookName");
            if (StringUtils3.isEmpty(noteBookCid)) {
                return;
            }
            openNoteFolder(noteBookCid, noteBookName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
