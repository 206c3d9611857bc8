/*
 * Opens the summary draft list screen, ignoring the request parameters. It builds an in-memory
 * NoteBook that represents the draft box, titled from the comment_draftbox string resource, and
 * passes it to SummaryDraftListFragment together with a source tag.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.notify.ui.SummaryDraftListFragment;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_OPEN_SUMMARY_DRAFT_LIST")
public class OpenSummaryDraftListProtocol extends BaseJsExecutor {
    public OpenSummaryDraftListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        Bundle bundle = new Bundle();
        // The NoteBook exists only in memory and is never saved. Its name, opened state 0 and cid
        // "-2" are the only values the fragment receives to describe the draft box.
        NoteBook note = new NoteBook();
        note.setName(activity.getString(R.string.comment_draftbox));
        note.setOpenedState(0);
        note.setCid("-2");
        bundle.putParcelable("noteBook", note);
        // Marks the launch source so the fragment can tell it came from the summary-draft path.
        bundle.putInt(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_SUMMARY_DRAFT);
        FragmentLauncher.startFragment(activity, SummaryDraftListFragment.class, bundle);
    }
}
