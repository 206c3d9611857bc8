/*
 * Answers CLIENT_NOTE_CHECK_DRAFT by checking, synchronously on the calling thread, whether any
 * draft is related to the given category id. It replies to the page with {"has_draft":1} or
 * {"has_draft":0}.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;

import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_NOTE_CHECK_DRAFT")
public class NoteCheckDraftProtocol extends BaseJsExecutor {

    public NoteDraftDao noteDao;

    public NoteCheckDraftProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteDao = NoteDraftDao.getInstance(activity);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isBlank(params)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            String cateId = object.optString("cateID");
            // chapterID is read but its value is discarded; only cateID affects the result.
            object.optString("chapterID");
            // An empty or missing cateID returns without any callback to the page.
            if (StringUtils3.isEmpty(cateId)) return;
            // Queries relation type 5, the same type WriteReadNoteProtocol checks after its editor
            // closes.
            List list = noteDao.getDraftsByRelation(5, cateId);
            boolean hasDraft = !(list == null || list.isEmpty());
            // Unlike CheckSummaryDraftProtocol, this reply is a 0/1 flag rather than a count.
            triggerCallback("{\"has_draft\":" + (hasDraft ? 1 : 0) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
