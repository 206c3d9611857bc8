/*
 * Opens the note editor on a reading-note attachment from the page, then reports back whether a
 * related draft exists. execute fetches notebook 11 through NoteBookApi, caches it locally and
 * falls back to a locally resolved notebook. After the floating note window dismisses, it launches
 * CreateNoteActivity with the attachment, but only when the attachment's subject settings yield a
 * related id. That id is kept in relatedId, so onActivityResult can query drafts of relation type
 * 5 and push has_draft to the page through the CLIENT_NOTE_CHECK_DRAFT bridge.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteBookApi;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_WRITE_READNOTE")
public class WriteReadNoteProtocol extends BaseJsExecutor {

    public static final int REQUEST_CODE_WRITE_NOTE = 1004;

    public boolean draftSaved;

    /**
     * Shared between launch and result: written in onDone before the editor starts and read in
     * onActivityResult. It stays empty until an attachment config is parsed.
     */
    public String relatedId = "";
    public NoteBookDao noteBookDao;
    public NoteDraftDao noteDao;

    public WriteReadNoteProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDao = NoteDraftDao.getInstance(activity);
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isBlank(params)) {
            return;
        }
        loadNoteBookThenOpen(params);
    }

    public final void loadNoteBookThenOpen(final String json) {
        // Requires the Activity to be a LifecycleOwner. An unsuccessful response, or an activity
        // already destroyed, ends the flow without opening anything.
        NoteBookApi.getNoteBook((LifecycleOwner) activity, 11, "", new Observer<Resource2<TData<NoteBook>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteBook>> response) {
                if (!response.isSuccess()) return;
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                TData<NoteBook> data = response.data;
                NoteBook noteBook = null;
                // The book is used and upserted only when the result code is 1 and the data is
                // non-null; otherwise a null book goes on to the fallback.
                if (data != null && data.getResult() == 1) {
                    noteBook = data.getData();
                    if (noteBook != null) {
                        noteBookDao.upsertBook(noteBook);
                    }
                }
                startCreateNoteWithAttachment(json, noteBook);
            }
        });
    }

    public void startCreateNoteWithAttachment(final String json, NoteBook book) {
        // Fallback notebook lookup: cid "-1" becomes an unsaved NoteBook with that cid, and any
        // other non-empty cid is loaded from the local DAO. An empty cid leaves the book null, and
        // the intent then carries a null notebook.
        if (book == null) {
            String cid = NoteRecordHelper.resolveNoteBookCid(activity, 1);
            if (!TextUtils.isEmpty(cid)) {
                if ("-1".equals(cid)) {
                    book = new NoteBook();
                    book.setCid("-1");
                } else {
                    book = NoteBookDao.getInstance(activity).getByLocalId(cid);
                }
            }
        }
        final NoteBook bookForIntent = book;
        // Builds and starts the editor only after the floating note manager reports its dismissal
        // is done.
        NoteFloatManager.getInstance(getActivity()).notifyDismiss(getActivity(), new NoteFloatManager.OnDismissCallback() {
            @Override
            public void onDone() {
                Attachment attachment = ForwardAttachmentFactory.createAttachmentFromJson(json, 3);
                if (attachment == null) {
                    return;
                }
                ArrayList<Attachment> listAttachment = new ArrayList<>();
                listAttachment.add(attachment);

                Intent intent = new Intent(activity, CreateNoteActivity.class);
                intent.putExtra("listAttachment", listAttachment);
                intent.putExtra("noteBook", bookForIntent);
                intent.putExtra("showNoteDetail", true);
                intent.putExtra("useNewEditor", true);
                // Each early return below drops the already built intent. The editor opens only
                // when the subject, its settings, the other config and the extracted id are all
                // present.
                if (attachment.getAtt_subject() == null) return;
                SubjectSettings settings = attachment.getAtt_subject().getSettings();
                if (settings == null) return;
                String otherConfig = settings.getOtherConfig();
                if (StringUtils3.isEmpty(otherConfig)) return;
                try {
                    JSONObject object = new JSONObject(otherConfig);
                    String releateId = object.optString("", "");
                    // Assigned before the empty check, so an empty value also clears an id left
                    // from an earlier launch. onActivityResult will then report 0.
                    relatedId = releateId;
                    if (StringUtils3.isEmpty(releateId)) return;
                    intent.putExtra("releateId", releateId);
                    intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_READ_NOTE);
                    intent.putExtra("isSaveDraft", true);
                    intent.putExtra("isShowSaveDraftPmt", false);
                    intent.putExtra("isReadNoteDraft", true);
                    // Launched from the fragment with REQUEST_CODE_WRITE_NOTE, which
                    // onActivityResult matches.
                    getFragment().startActivityForResult(intent, REQUEST_CODE_WRITE_NOTE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_NOTE:
                // Runs for any result code. With relatedId "abc" and one related draft, the page
                // gets {"has_draft":1}; an empty relatedId always yields 0 even when the query
                // returns drafts.
                boolean bySummary = !StringUtils3.isEmpty(relatedId);
                List list = noteDao.getDraftsByRelation(5, relatedId);
                boolean hasDraft = !(list == null || list.isEmpty());
                triggerJsBridge("CLIENT_NOTE_CHECK_DRAFT", "{\"has_draft\":" + (hasDraft && bySummary ? 1 : 0) + "}");
                break;
            default:
                break;
        }
    }
}
