/*
 * Stores the URL type and related id the page reports, and uses them to intercept the availability
 * check. When the type is 3 and a note draft exists for that id, isAvailable shows a popup and
 * returns false instead of deferring to the base class. Either popup choice resets the stored
 * state and finishes the activity: one deletes the draft, the other saves it as a note and uploads
 * it. Because the state lives in fields, the latest execute call decides what isAvailable sees.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;
import android.view.Gravity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.CreateNoteMenuPopup;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试页面URL类型检查，退出在线考试时提示保存笔记草稿
 */
@Protocol(name = "CLIENT_CHECK_URL_TYPE")
public class NoteSaveExamProtocol extends BaseJsExecutor {


    /***
     * 考试中的webview ID
     */
    public static final String examWebViewId = "id_exam_webview";

    private NoteDraftDao msgStore;
    private SqliteNoteDao noteStore;
    /**
     * This is the last urlType the page reported. Only 3 triggers the draft lookup, and 0 is
     * written back once the popup is answered.
     */
    private int urlType;
    /**
     * This is the related id from the last message. It starts empty, so isAvailable skips the
     * draft lookup until a message supplies one.
     */
    private String relateId = "";
    /**
     * The popup is created lazily on first use and then reused. Its tip and second button text are
     * set only at creation.
     */
    private CreateNoteMenuPopup noteDialog;

    public NoteSaveExamProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        msgStore = NoteDraftDao.getInstance(activity);
        noteStore = SqliteNoteDao.getInstance(this.activity);
    }

    @Override
    public void destory() {
        super.destory();

    }

    @Override
    public void execute(String message) {
        if (StringUtils3.isEmpty(message)) {
            return;
        }
        WebClient webClient = this.webClient;
        if (webClient != null) {
            // The raw message reaches the web client before parsing, so the client gets it even
            // when the JSON is invalid.
            webClient.setUrlTypeParams(message);
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing key gives 0 or an empty string. If parsing throws, the previous urlType
            // and relateId stay in place.
            urlType = jsonObject.optInt("urlType");
            relateId = jsonObject.optString("relateId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        if (urlType == 3 && !StringUtils3.isBlank(relateId)) {
            // The value 5 is passed to the draft lookup as given. Only the first draft in the
            // returned list is offered.
            List<Note> list = msgStore.getDraftsByRelation(5, relateId);
            if (list != null && !list.isEmpty()) {
                Note note = list.get(0);
                showSaveDialog(note);
                return false;
            }
        }

        return super.isAvailable();
    }

    private void showSaveDialog(final Note note) {
        if (noteDialog == null) {
            noteDialog = new CreateNoteMenuPopup(activity);
            noteDialog.setTip("是否保存读书笔记？");
            noteDialog.setTextTwo(activity.getString(R.string.note_Save));

        }
        // The listener is replaced on every call so that it captures the current draft, since the
        // popup object is reused.
        noteDialog.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
            @Override
            public void onTipClick() {
            }

            @Override
            public void onTextOneClick() {
                // Discard path: delete the draft, then reset urlType and relateId so the next
                // isAvailable call falls through to the base check, then finish the activity.
                msgStore.deleteDraft(note);
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onTextTwoClick() {
                // Save path: it mirrors the discard path, but saves the draft as a note instead of
                // only deleting it.
                saveNote(note);
                urlType = 0;
                relateId = "";
                activity.finish();
            }

            @Override
            public void onCancelClick() {
            }

        });
        noteDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void saveNote(Note note) {
        note.getEditorData();
        msgStore.deleteDraft(note);
        // A fresh UUID becomes the note's cid. When editor data exists, the same UUID also becomes
        // the editor data id and the editor id.
        String cid = UUID.randomUUID().toString();
        if (note.getEditorData() != null) {
            note.getEditorData().setId(cid);
            note.setEditorId(cid);
        }
        note.setCid(cid);
        // Edit status 3 is set as given. The note is stored locally first, and then the upload is
        // started by the same cid with a null second argument.
        note.setEditStatus(3);
        noteStore.saveNote(note);
        NoteDataManager.getInstance(activity).uploadNoteByCid(note.getCid(), null);
    }
}
