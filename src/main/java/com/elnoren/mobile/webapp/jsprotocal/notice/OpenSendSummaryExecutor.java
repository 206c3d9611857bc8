/*
 * Handles a page request to open the notice editor. The JSON payload gives a notebook type plus
 * "sends" and "toccs" strings, the notebook for that type is fetched asynchronously, and the
 * editor is started for a result through the hosting fragment. When the editor returns RESULT_OK
 * under this executor's request code, the page is told to refresh through a JS callback. The
 * launch in openSendSummary and the check in onActivityResult share REQUEST_CODE_SEND_SUMMARY, so
 * they must change together.
 */
package com.elnoren.mobile.webapp.jsprotocal.notice;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【打开收发摘要】 
 */

@Protocol(name = "CLIENT_OPEN_SEND_SUMMARY")
public class OpenSendSummaryExecutor extends BaseJsExecutor{

    /**
     * Request code that links the editor launch to the result check below; results carrying any
     * other code are ignored here.
     */
    public final static int REQUEST_CODE_SEND_SUMMARY = 1;

    public OpenSendSummaryExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String jsValue) {
        openSendSummary(jsValue);
    }

    public final void openSendSummary(String jsValue) {

        // A null or empty payload is dropped silently, so the page gets no response and no editor
        // opens.
        if (TextUtils.isEmpty(jsValue)) {
            return;
        }
        try {
            JSONObject jsonParser = new JSONObject(jsValue);
            // optInt yields 0 for a missing or non-numeric "noteBookType", and optString yields an
            // empty string for missing keys, so the editor still opens with empty recipient
            // strings.
            int nbType = jsonParser.optInt("noteBookType");
            String sends = jsonParser.optString("sends");
            String toccs = jsonParser.optString("toccs");
            NoteLauncher.fetchNoteBook(nbType, activity, new Observer<NoteBook>() {
                @Override
                public void onChanged(@Nullable NoteBook noteBook) {
                    // The notebook arrives later through this observer; if the activity has been
                    // destroyed by then, the callback returns without launching anything.
                    if (ImageLoader2.isActivityDestroyed(getActivity())) return;
                    // A cid of "-1" is handled the same as a null notebook: no "noteBookCid" extra
                    // is added.
                    String noteBookCid = (noteBook == null || TextUtils.equals("-1", noteBook.getCid())) ? null : noteBook.getCid();
                    Intent intent = new Intent(activity, CreateNoticeEditorActivity.class);
                    if (noteBookCid != null) {
                        intent.putExtra("noteBookCid", noteBookCid);
                    }

                    intent.putExtra("sends", sends);
                    intent.putExtra("toccs",toccs);
                    intent.putExtra(CommonConstants.EXTRA_TYPE, CommonConstants.TYPE_NOTICE);
                    // Launched from the fragment with the shared request code, so the matching
                    // result can be checked in onActivityResult.
                    getFragment().startActivityForResult(intent, REQUEST_CODE_SEND_SUMMARY);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEND_SUMMARY
                && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK return from the editor makes the page reload its data.
            webClient.callbackToJs("CLIENT_REFRESH_EVENT");
        }
    }
}
