/*
 * Opens NoteSearchActivity with the whole param string as its search keyword.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_SEARCH_NOTE_LOCAL_DATA_VIEW")
public class SearchNoteLocalDataViewProtocol extends BaseJsExecutor {

    public SearchNoteLocalDataViewProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * The keyword rides in a Bundle under "keyword", attached to the Intent as extras.
     */
    public final void openNoteSearch(String keyword) {
        Intent intent = new Intent(activity, NoteSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void execute(String param) {
        // The param goes through unparsed and unchecked, so an empty or null string still opens
        // the search screen with that keyword.
        this.openNoteSearch(param);
    }
}
