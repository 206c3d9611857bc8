/*
 * Opens the cooperative note list by building a NoteBook in code and starting
 * NoteListCooperateFragment with it under the "noteBook" key.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteListCooperateFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

@Protocol(name = "CLIENT_OPEN_COOPERATE_NOTE_FOLDER")
public class OpenCooperateNoteFolderProtocol extends BaseJsExecutor {

    public OpenCooperateNoteFolderProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String paramString) {
        // Only emptiness is checked; the param's content is never read, so any non-empty string
        // opens the same folder.
        if (StringUtils3.isEmpty(paramString)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The folder is fixed: name from comment_cooperate_note, opened state 0 and cid "-4",
        // passed as a Parcelable.
        NoteBook noteBook = new NoteBook();
        noteBook.setName(activity.getString(R.string.comment_cooperate_note));
        noteBook.setOpenedState(0);
        noteBook.setCid("-4");
        bundle.putParcelable("noteBook", noteBook);
        FragmentLauncher.startFragment(activity, NoteListCooperateFragment.class, bundle);
    }
}
