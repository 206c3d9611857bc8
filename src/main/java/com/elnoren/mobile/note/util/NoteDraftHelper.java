/*
 * Process-wide helper that checks whether a stored draft is tied to a reference id or a cid before
 * a new note is started, and reports every outcome through a single listener. When a draft exists
 * and no prompt is wanted, it may silently promote the first draft into a real note and then calls
 * onProceed. Otherwise it shows a bottom popup over the current activity, where the user can
 * discard or save the draft. Saving deletes the draft, gives the note a fresh UUID as its cid and
 * editor id, stores it in the note table and starts an upload. The dao field is assigned by each
 * check method, so the popup callbacks and saveAsNewNote depend on a check having run first.
 */
package com.elnoren.mobile.note.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.CreateNoteMenuPopup;
import com.gartetor.util.StringUtils3;

import java.util.List;
import java.util.UUID;

public class NoteDraftHelper {
    /**
     * Created on the first getInstance call and shared afterwards, so the listener and dao it
     * holds outlive individual screens.
     */
    private static NoteDraftHelper instance;
    //db
    private NoteDraftDao noteDao;
    //提示信息
    private String tip = "";
    /**
     * Only one listener is held at a time: setListener replaces it and clearListener drops it.
     * Each check outcome and each popup button is reported to whichever listener is set when it
     * fires.
     */
    private NoteDraftPromptListener listener;
    private int state;


    private NoteDraftHelper() {

    }

    public static NoteDraftHelper getInstance() {
        if (instance == null) {
            instance = new NoteDraftHelper();
        }
        return instance;
    }

    /**
     * A new popup is built for each call, so its tip text follows the relateType of that call and
     * its click listener is bound to the current note.
     */
    private void showSavePrompt(final Note note, int relateType, Context context) {
        AppLifecycleManager appLifecycleManager = AppLifecycleManager.getInstance();
        Activity activity = appLifecycleManager.getCurrentActivity();
        // With no current activity the method returns without notifying the listener, so the
        // caller receives no callback at all in that case.
        if (activity==null){
            //当前界面不存在则不显示
            return;
        }
        final CreateNoteMenuPopup saveDialog = new CreateNoteMenuPopup(context);
        // The tip text depends on the type passed by the caller: 3 selects the reading-note
        // question, 4 the class-note question, and any other value the generic one.
        if (relateType == 3) {
            saveDialog.setTip("是否保存读书笔记？");
        } else if (relateType == 4) {
            saveDialog.setTip("是否保存课堂笔记？");
        } else {
            saveDialog.setTip("是否保存笔记？");
        }
        saveDialog.setTextTwo(context.getString(R.string.note_Save));
        saveDialog.setTextOneColor(0xFFFF3B30);
        saveDialog.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {

            @Override
            public void onTipClick() {

            }

            @Override
            public void onTextOneClick() {
                // Discarding deletes the draft through the dao assigned by the check call that
                // opened this popup.
                noteDao.deleteDraft(note);
                if (listener != null) listener.onDiscarded();
            }

            @Override
            public void onTextTwoClick() {
                // Save promotes the draft to a real note before notifying the listener.
                saveAsNewNote(note, context);
                if (listener != null) listener.onSaved();
            }

            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        saveDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /***
     * 根据关联对象id类型检测草稿箱
     *  @param typeReference
     * @param referenceId
     * @param isShowSaveDraftPmt 如果草稿保存提示框
     * @param isSave 是否提示框用户是否点击保存按钮
     */
    public void checkDraftByRelateId(Context context, int typeReference, String referenceId, boolean isShowSaveDraftPmt, boolean isSave) {
        noteDao = NoteDraftDao.getInstance(context);
        if (!StringUtils3.isEmpty(referenceId)) {
            // Drafts are queried with the fixed value 5 and the reference id, and only the first
            // returned draft is used.
            List<Note> drafts = noteDao.getDraftsByRelation(5, referenceId);
            if (drafts != null && !drafts.isEmpty()) {
                // With the prompt suppressed, isSave decides whether the draft is promoted, and
                // onProceed fires either way. With the prompt shown, onProceed is not called here;
                // the popup's buttons report the outcome instead.
                if (!isShowSaveDraftPmt) {
                    if (isSave) {
                        saveAsNewNote(drafts.get(0), context);
                    }
                    if (listener != null) {
                        listener.onProceed();
                    }
                    return;
                }
                showSavePrompt(drafts.get(0), typeReference, context);
            } else {
                // No matching draft, or an empty id in the branch below, means the caller can go
                // on at once.
                if (listener != null) {
                    listener.onProceed();
                }
            }
        } else {
            if (listener != null) {
                listener.onProceed();
            }
        }
    }

    /***
     * 便于别人调用新建笔记方法的
     * @param channelType
     * @param cid
     * @param isShowSaveDraftPmt 是否提示框“是否保存草稿”
     * @param isSave 是否是保存草稿
     */
    public void checkDraftByCid(Context context, int channelType, String cid, boolean isShowSaveDraftPmt, boolean isSave) {
        noteDao = NoteDraftDao.getInstance(context);
        if (!StringUtils3.isEmpty(cid)) {
            // Same flow as checkDraftByRelateId, except drafts are matched by cid and the tip type
            // comes from channelType.
            List<Note> drafts = noteDao.getDraftsByCid(5, cid);
            if (drafts != null && !drafts.isEmpty()) {
                if (!isShowSaveDraftPmt) {
                    if (isSave) {
                        saveAsNewNote(drafts.get(0), context);
                    }
                    if (listener != null) {
                        listener.onProceed();
                    }
                    return;
                }
                showSavePrompt(drafts.get(0), channelType, context);
            } else {
                if (null != listener) {
                    listener.onProceed();
                }
            }
        } else {
            if (listener != null) {
                listener.onProceed();
            }
        }
    }


    /**
     * 将当前note变成一条新的笔记
     */
    private void saveAsNewNote(Note note, Context context) {
        note.getEditorData();
        // The draft is deleted while the note still carries its old cid; the next lines overwrite
        // that cid.
        noteDao.deleteDraft(note);

        // One UUID becomes the cid, the editor-data id and the editor id, so the editor data stays
        // linked to the new note.
        String noteId = UUID.randomUUID().toString();
        //编辑器数据随笔记换用新的id
        if (note.getEditorData() != null) {
            note.getEditorData().setId(noteId);
            note.setEditorId(noteId);
        }
        note.setCid(noteId);
        note.setEditStatus(3);
        // The note is stored locally before the upload call, which looks the note up by the new
        // cid and is given no callback.
        SqliteNoteDao.getInstance(context).saveNote(note);

        //提交新笔记
        NoteDataManager.getInstance(context).uploadNoteByCid(note.getCid(), null);
    }

    /**
     * 清除监听
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public void setListener(NoteDraftPromptListener listener) {
        this.listener = listener;
    }

    //提示框点击事件
    public interface NoteDraftPromptListener {
        void onProceed();

        void onSaved();

        void onDiscarded();

        void onCancel();
    }
}
