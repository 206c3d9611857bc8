/*
 * Hosts a rich-text note editor: it turns launch arguments into a Note, embeds a
 * CommonHtmlEditorFragment configured through a Bundle and a DataHolder, and reacts to that
 * editor's callbacks. Editor answers arrive in onDataLoaded and go to confirmExit, onClickOk,
 * saveNoteInternal or saveRecordedEditor, all of which end in saveNoteToDb. That method writes the
 * draft or note table on a background job, then handles reminders, red packets, upload, list
 * events and the activity result. Course modes (teach plan, lesson plan, common log) wait for
 * handlePublishResult and then publish to course endpoints, while cooperative notes upload a deep
 * copy instead of writing local tables. The methods share state through public fields (note,
 * oldNote, the three notebook fields, mode flags), onActivityCreated must run readArguments before
 * building the editor, and a Timer drives auto-save outside course modes.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.AttachmentItemFactory;
import com.elnoren.libhtmleditor.manager.ToolManager;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;
import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.BindPhoneHelper;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.manager.NoteEditorDataBinder;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.NoteCreateDialog;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.event2.CidPayload;
import app.event2.NewNoteInfo;
import app.event2.NoteBookHolder;
import app.event2.NoteFetchResult;
import app.event2.PublishFlag;
import app.event2.NotesAndBooks;
import app.reminder.RemindHelper;
import analytics.Analytics;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * Fragment that also serves as back-press handler, cover-guide dismiss listener, click listener
 * for the cover view and the editor's finish callback. Almost all state is public and is read from
 * anonymous listeners created inside the class, so field values at callback time, not at creation
 * time, decide what happens.
 */
@NBSInstrumented
public class CreateNoteEditorFragment extends BaseFragment2
        implements BackPressHandler, CoverGuideManager.CoverDismissListener,
        View.OnClickListener, CommonHtmlEditorFragment.FinishCallback {

    /**
     * Argument key holding a DataHolder id; readArguments looks the holder up by this id,
     * expecting a Note, and calls take() to obtain the note to edit.
     */
    public static final String HOLDER_ID_KEY = "_note_holder_id";

    // ── 常量 ──────────────────────────────────────────────────────────────────
    public static final int REQUEST_HEJI_LIST = 588;
    /**
     * Request codes handled in onActivityResult: the list code returns from NoteHeJiListFragment
     * with a chosen collection and optional child notebook, the info code returns from
     * NoteHeJiInfoActivity with an updated collection.
     */
    public static final int REQUEST_HEJI_INFO = 589;
    /**
     * Static, so it outlives this instance; onActivityCreated sets it to the working note's cid,
     * and saveNoteToDraft, submitNoteToCourse and onDestroy clear it.
     */
    public static String lastNoteCid;
    /**
     * Static copy of relateId, set in readArguments and cleared at the same three places as
     * lastNoteCid.
     */
    public static String lastRelateId;

    // ── 数据 ──────────────────────────────────────────────────────────────────
    public Note oldNote;
    /**
     * The note being edited and saved. oldNote holds a deep copy taken during setup; confirmExit
     * compares against it to detect changes, and the discard paths write it back into the draft
     * table.
     */
    public Note note;

    // ── 状态标志 ───────────────────────────────────────────────────────────────
    public boolean isEdit;
    /**
     * When no note is passed in, true makes onActivityCreated resume the first draft returned for
     * relateId instead of starting empty.
     */
    public boolean readNoteDraft;
    /**
     * Makes setResultAndFinish attach the note, its cid and any pageMark, cBook and other data to
     * the RESULT_OK intent.
     */
    public boolean needReturnData = false;
    /**
     * After a synced save, opens ShowNoteActivity; combined with any mode other than note list it
     * also makes saveNoteToDb wait for handlePublishResult instead of finishing at once.
     */
    public boolean showNoteDetail = false;
    public boolean isSaveDraft;
    /**
     * isSaveDraft decides whether leaving a new note keeps it as a draft; showSaveDraftPrompt
     * (default true in readArguments) decides whether exitPopup asks first or the flag is applied
     * silently.
     */
    public boolean showSaveDraftPrompt;
    /**
     * Set by readArguments for teach-plan and lesson-plan modes. Such notes get no auto-save
     * timer, skip the notebook history step after saving, refuse to send while recording and are
     * deleted outright by onModeChanged.
     */
    public boolean fromClass;
    /**
     * True when this editor is reopened from a floating view; onActivityCreated then reuses noteId
     * as the cid and derives isEdit from the recorder or float manager, and prepareTempAttachment
     * returns null.
     */
    public boolean fromFloatView = false;
    /**
     * Cooperative notes never reach the note or draft tables in saveNoteToDb: auto-saves upload a
     * deep copy through NoteSyncManager, synced saves go to submitNoteToCourse, and leaving goes
     * through the publishEditorData gate.
     */
    public boolean cooperateNote;
    public boolean showRecord = true;
    /**
     * Starts true and is overwritten in onActivityCreated; it is handed to AudioRecordManager when
     * the editor closes and to NoteFloatManager as visibility in onDestroy.
     */
    public boolean recordingFlag = true;
    /**
     * Set only by the continue-recording popup choices; when still true in onDestroy, the launch
     * arguments are packed into a Bundle for the recorder or float view. Sending, exiting again,
     * and empty-content paths clear it.
     */
    public boolean pendingSaveDraft = false;

    // ── 课程相关 ──────────────────────────────────────────────────────────────
    public int role, isMirror;
    /**
     * Course identifiers copied from arguments into the editor Bundle; courseId is also sent by
     * publishNote and publishForTeachPlanAlt, teachPlanId and teachPlanVersion by
     * updateNoteRemote.
     */
    public String courseId;
    public String classId;
    public String teachPlanId;
    public String teachPlanVersion;

    // ── 笔记本 ────────────────────────────────────────────────────────────────
    public NoteBook noteBook, childNoteBook;
    /**
     * Collection the note belongs to, if any. While set, refreshEditorTitle shows its name and
     * logo, list refresh events carry it instead of the note, and the choice flows set
     * canChangeFolder to false.
     */
    public NoteBook hejiNoteBook;
    /**
     * When false, the toolbar title shows its icon without the drop-down arrow and is made
     * unclickable.
     */
    public boolean canChangeFolder = true;
    /**
     * Read from arguments; openHeJiList uses it to choose between the collection picker and the
     * current collection's info screen.
     */
    public boolean canChangeHeji = true;

    // ── 视图引用 ──────────────────────────────────────────────────────────────
    public View loadingView;
    public TextView loadingText;
    /**
     * Title views on the cover-guide overlay; onCoverDismissed hides the first and copies the
     * toolbar title text into the second.
     */
    public TextView floatTitleView3, floatTitleView4;

    // ── 其他 ──────────────────────────────────────────────────────────────────
    public int mode;
    /**
     * mode, read under CommonConstants.KEY_MODE, selects most branches (note list, forward, live,
     * teach plan, lesson plan, common log, no history). title, when non-empty, is shown instead of
     * the folder name.
     */
    public String title = "";
    public String editorName;
    public Context context;
    /**
     * Auto-save timer created by startAutoSaveTimer; it is cancelled before every synced save and
     * in onDestroy.
     */
    public Timer timer;
    public NoteBookDao notebookDao;
    public String action;
    public String classTime;
    public SqliteNoteDao noteDao;
    public NoteDraftDao draftDao;
    /**
     * Cid to load when no note came through the DataHolder: readArguments tries the note table
     * first, then the active draft; float-view restores also use it as the new note's cid.
     */
    public String noteId;
    public String extension;
    /**
     * Text color of the right action captured by expandNoteCreateDialog before it tints it blue,
     * restored when the create dialog is dismissed.
     */
    public int originalTextColor;

    public String relateId;
    public String resourcesId;
    /**
     * Copied onto the note together with resourcesId only when greater than zero, so a missing
     * argument (0) leaves the note's own values.
     */
    public int resourcesType;
    //是否已弹出菜单
    public boolean createDialogShown = false;

    public String templateType;
    /**
     * Initial content and recognized text, from the arguments or from readIntentExtras, passed
     * unchanged into the editor Bundle.
     */
    public String content;
    public String ocrText;
    public ArrayList<ForwardPictureInfo> pictureList = null;

    /**
     * Tool ids for the editor. When the argument is missing or empty, onActivityCreated fills in a
     * default set of thirteen tools before building the Bundle.
     */
    public int[] toolList;
    /**
     * Endpoint for publishForCommonLog, read from the noteSyncUrl argument.
     */
    public String syncUrl;
    /**
     * Course folder; its aid goes to the editor as folderId (0 when null) and to saveCourseNote as
     * a string (empty when null), and its share type replaces the default 1.
     */
    public ClassPPT folder;
    public PageMark pageMark;
    public CBook cBook;

    /**
     * True when the working note already was an unsaved draft on entry: status 5 on a passed note,
     * a newer active draft found, or a resumed relation draft. On sync it selects status 3 instead
     * of 1, and on discard it causes oldNote to be written back as a draft.
     */
    public boolean isNewNote = false;
    /**
     * Sort value written onto the note on every save; read from hejiSort and raised to the child
     * notebook's maximum plus one when a collection is chosen.
     */
    public double sort;
    public boolean canRecord = true;

    /**
     * Pending notebook query from bindTitleClick; a still-running one is cancelled before a new
     * query starts, so only the latest result updates the title.
     */
    public BackgroundTaskHandle searchTask;

    // ── CommonHtml Editor 委托 ────────────────────────────────────────────────
    public CommonHtmlEditorFragment editorFragment;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the fragment;
     * timer ticks, delayed keyboard hiding and editor callbacks run their UI work through it.
     */
    public Handler handler52 = new Handler();

    public boolean unusedFlag;
    public boolean unusedFlag0 = true;

    // ─────────────────────────────────────────────────────────────────────────
    // 核心保存逻辑
    // ─────────────────────────────────────────────────────────────────────────

    public int recordState = 0; //点击了录音（判断是否需要保存）、0=没点击 1=点击了发送 2=点击了取消

    /**
     * Cancels the auto-save timer so no further ticks reach the editor, then saves as a non-auto
     * save; upload decides draft table versus note table and upload.
     */
    public final void cancelTimerAndSave(EditorData data, boolean upload, boolean isManualSave) {
        if (timer != null) {
            timer.cancel();
        }
        saveNoteInternal(data, upload, false, isManualSave);
    }

    /**
     * Hook for a host that wants to handle the end of editing; wherever the code would finish the
     * activity after saving, a set listener is called instead.
     */
    public interface EndEditListener {
        void onEndEdit();
    }


    /**
     * Null unless setEndEditListener was called; confirmExit's discard paths still finish the
     * activity directly.
     */
    public EndEditListener endEditListener;

    /**
     * Upload gate for cooperative notes. It refuses while recording and while any voice or video
     * attachment lacks an uploaded object id, then checks images off the main thread; only when
     * every local image has a URL does it finish (isFinish) or save with upload. Each refusal
     * re-enables the save button and shows a toast.
     */
    public final void publishEditorData(EditorData data, boolean isRecoding, boolean isFinish) {
        if (isRecoding) {
            setSaveButtonEnabled(true);
            CxToast.makeText(activity, "正在录音，请上传后再试").show();
            return;
        }

        if (hasUnfinishedAttachment(data)) {
            setSaveButtonEnabled(true);
            CxToast.makeText(activity, "正在上传视频/录音，请稍后再试").show();
            return;
        }

        checkNoteImagesUploaded(data, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean uploaded) {
                // A destroyed activity or a null answer from the image check drops the result
                // without touching the UI.
                if (ImageLoader2.isActivityDestroyed(activity) || uploaded == null) {
                    return;
                }

                if (uploaded) {
                    if (isFinish) {
                        activity.finish();
                    } else {
                        cancelTimerAndSave(data, true, isRecoding);
                    }
                } else {
                    setSaveButtonEnabled(true);
                    CxToast.makeText(activity, "正在上传图片，请稍后再试").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Shared save entry for manual saves and auto-saves. It stops when the activity is gone or the
     * fragment was paused long ago, handles an empty title and content specially, skips auto-saves
     * of unchanged edits, and otherwise binds the editor data onto note and calls saveNoteToDb.
     */
    public final void saveNoteInternal(EditorData data, boolean upload, boolean isAutoSave, boolean isRecoding) {
        if (ImageLoader2.isActivityDestroyed(activity)) return;

        // lastPauseTime is 0 while resumed, so this only blocks saves arriving long after a pause;
        // e.g. paused at t with a tick at t+40000 ms gives 40000 > 35000 and the save is dropped.
        if ((lastPauseTime > 0 && (System.currentTimeMillis() - lastPauseTime) > 35000)) return;

        String title = data.getTitle();
        String content = data.getContent();

        // Nothing typed: an upload falls back to saving the untouched oldNote, or ends editing
        // when there is none; a manual save without upload closes the activity; an auto-save
        // without upload does nothing.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if (upload) {
                if (oldNote != null) {
                    this.note = oldNote;
                    logMessage("-----saveNote-----mOldNote != null-----------");
                    saveNoteToDb(note, upload, isAutoSave);
                } else {
                    if (endEditListener != null) {
                        endEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                }
            }
            if (!isAutoSave && !upload) {
                logMessage("-----saveNote-----!isAutoSave && !sync && isShowFloat-----------");
                activity.finish();
            }
            return;
        }

        // An auto-save of an existing note whose title and content still equal oldNote's, with no
        // recording pending, writes nothing and just re-enables the save button.
        if (isEdit && oldNote != null && isAutoSave) {
            String oldContent = oldNote.getEditorData() != null ? oldNote.getEditorData().getContent() : null;
            if (TextUtils.equals(content, oldContent) && TextUtils.equals(title, oldNote.getTitle()) && !isRecoding) {
                logMessage("-----saveNote-----edit && mOldNote != null && isAutoSave");
                setSaveButtonEnabled(true);
                return;
            }
        }

        // The editor's current data is bound onto the tracked note through NoteEditorDataBinder
        // before persisting, so saveNoteToDb sees the latest text.
        NoteEditorDataBinder.getInstance(context).bindEditorData(note, data);
        saveNoteToDb(note, upload, isAutoSave);
    }

    // 草稿撤销弹窗
    public CreateNoteMenuPopup exitPopup;
    /**
     * Bottom popups created lazily on first use and reused afterwards: draftPopup for notes opened
     * for editing, exitPopup for new notes. onPause and onDestroy dismiss whichever is showing.
     */
    public CreateNoteMenuPopup draftPopup;

    /**
     * 退出
     *
     * @param data data
     */
    public void confirmExit(EditorData data, boolean isRecoding) {
        // Cooperative notes leave through the upload gate with isFinish true, so the activity
        // closes only after images are confirmed uploaded; none of the draft logic below applies
        // to them.
        if (cooperateNote) {
            publishEditorData(data, isRecoding, true);
            return;
        }

        // Clears any earlier continue-recording choice; only a popup choice made below can set it
        // again before onDestroy reads it.
        pendingSaveDraft = false;

        // Course notes are not asked anything: the stored note's status is updated, an upload by
        // cid starts, any recording owned by this editor stops, and the activity closes.
        if (fromClass) {
            noteDao.updateNoteStatus(note);
            NoteDataManager.getInstance(context).uploadNoteByCid(note.getCid(), null);
            editorFragment.stopRecordIfOwned();
            activity.finish();
            return;
        }

        String title = data.getTitle();
        String content = data.getContent();

        // For an opened note, a changed title, changed content or a pending recording shows the
        // discard popup; an unchanged note closes, dropping its draft row unless the note began as
        // a draft.
        if (isEdit) {
            // 有没有修改过
            if (!TextUtils.equals(title, oldNote.getEditorData().getTitle())
                    || !TextUtils.equals(content, oldNote.getEditorData().getContent())
                    || isRecoding) {

                if (null == draftPopup) {
                    draftPopup = new CreateNoteMenuPopup(activity);
                }

                draftPopup.setTip(getString(R.string.note_undo));
                draftPopup.setTipColor(0xFFFF3B30);
                // The keep-as-draft option is offered only when something would be kept: text, a
                // title or a recording.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || isRecoding) {
                    draftPopup.setTextOne(getString(R.string.save_note_draft));
                } else {
                    draftPopup.setTextOne(null);
                }

                // While a recording is pending and the recorder reports state 1, the keep option
                // is hidden and the second option offers to continue recording and exit; otherwise
                // the second option is blanked.
                if (isRecoding && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                    draftPopup.setTextOne(null);
                    draftPopup.setTextTwo(getString(R.string.note_voice_continue_and_exit));
                } else {
                    draftPopup.setTextTwo("");
                }

                draftPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                    // Discard: the pending attachment is cleared, any owned recording stops and
                    // the draft row is dropped. A note that began as a draft gets its starting
                    // copy written back with isNormalSave 0, so the earlier draft survives.
                    @Override
                    public void onTipClick() {
                        note.setTempAttachment_str(null);
                        note.setTempAttachment(null);
                        editorFragment.stopRecordIfOwned();
                        if (isNewNote) {
                            draftDao.markDeleted(note);
                            if (oldNote != null) {
                                oldNote.setIsNormalSave(0);
                                draftDao.insert(oldNote);
                            }
                            activity.finish();
                        } else {
                            draftDao.markDeleted(note);
                            activity.finish();
                        }
                    }

                    // Keep as draft: status 5 and RESULT_OK are set, then saveRecordedEditor saves
                    // without upload, or, while recording, defers the save to onUploadAttachment.
                    @Override
                    public void onTextOneClick() {
                        note.setTempAttachment_str(null);
                        note.setTempAttachment(null);
                        note.setEditStatus(5);
                        activity.setResult(Activity.RESULT_OK);
                        saveRecordedEditor(data, isRecoding);
                    }

                    // Continue recording: pendingSaveDraft makes onDestroy hand the note to the
                    // recorder or float view, and recording is passed as false so the draft is
                    // written at once.
                    @Override
                    public void onTextTwoClick() {
                        pendingSaveDraft = true;
                        note.setEditStatus(5);
                        saveRecordedEditor(data, false);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });

                draftPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                PopupManager.getInstance().show(draftPopup);
            } else {
                // An opened note that did not begin as a draft drops its draft row on an unchanged
                // exit; one that began as a draft keeps it.
                if (!isNewNote) {
                    draftDao.markDeleted(note);
                }
                activity.finish();
            }
        } else {
            // A new note left empty with no recording has nothing worth keeping, so its draft row
            // is dropped.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !isRecoding) {
                draftDao.markDeleted(note);
                activity.finish();
            } else {
                // Without a prompt, isSaveDraft alone decides: keep as draft with RESULT_OK, or
                // stop recording and discard.
                if (!showSaveDraftPrompt) {
                    note.setTempAttachment_str(null);
                    note.setTempAttachment(null);
                    if (isSaveDraft) {
                        // 正常保存
                        note.setEditStatus(5);
                        activity.setResult(Activity.RESULT_OK);
                        saveRecordedEditor(data, isRecoding);
                    } else {
                        editorFragment.stopRecordIfOwned();
                        draftDao.markDeleted(note);
                        activity.finish();
                    }
                } else {
                    // 是否保存为草稿
                    if (isSaveDraft) {
                        // Prompt for new notes with the same three choices as draftPopup, except
                        // that discarding never restores an older copy.
                        if (null == exitPopup) {
                            exitPopup = new CreateNoteMenuPopup(activity);
                        }

                        exitPopup.setTip(getString(R.string.write_note_abadon));
                        exitPopup.setTipColor(0xFFFF3B30);
                        exitPopup.setTextOne(getString(R.string.write_note_draft));
                        if (isRecoding && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                            exitPopup.setTextOne(null);
                            exitPopup.setTextTwo(getString(R.string.note_voice_continue_and_exit));
                        } else {
                            exitPopup.setTextTwo("");
                        }
                        exitPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                            @Override
                            public void onTipClick() {
                                note.setTempAttachment_str(null);
                                note.setTempAttachment(null);
                                editorFragment.stopRecordIfOwned();
                                draftDao.markDeleted(note);
                                activity.finish();
                            }

                            @Override
                            public void onTextOneClick() {
                                note.setTempAttachment_str(null);
                                note.setTempAttachment(null);
                                note.setEditStatus(5);
                                activity.setResult(Activity.RESULT_OK);
                                saveRecordedEditor(data, isRecoding);
                            }

                            @Override
                            public void onTextTwoClick() {
                                pendingSaveDraft = true;
                                note.setEditStatus(5);
                                saveRecordedEditor(data, false);
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                        exitPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                        PopupManager.getInstance().show(exitPopup);
                    } else {
                        // Prompt enabled but drafts disabled: the note is discarded without
                        // asking.
                        editorFragment.stopRecordIfOwned();
                        draftDao.markDeleted(note);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Replaces the working note with an empty one under a fresh random cid, used as both cid and
     * editor id, and pushes a matching empty EditorData into the editor. It clears isNewNote,
     * isEdit and fromFloatView and starts a new auto-save timer outside course modes.
     */
    public void createNewNote() {
        Note newNote = new Note();
        String newCid = UUID.randomUUID().toString();
        newNote.setCid(newCid);
        newNote.setEditorId(newCid);
        newNote.setEditStatus(5);
        newNote.setIsRtf(1);
        note = newNote;
        isNewNote = false;
        isEdit = false;
        fromFloatView = false;

        EditorData editorData = new EditorData();
        editorData.setId(newCid);
        newNote.setEditorData(editorData);

        if (editorFragment != null) {
            editorFragment.setEditorData(editorData);
        }

        fromFloatView = false;
        if (!fromClass) {
            startAutoSaveTimer();
        }
    }

    /**
     * Same reset as createNewNote, but without starting a timer.
     */
    public void resetNewNote() {
        Note newNote = new Note();
        String newCid = UUID.randomUUID().toString();
        newNote.setCid(newCid);
        newNote.setEditorId(newCid);
        newNote.setEditStatus(5);
        newNote.setIsRtf(1);
        note = newNote;
        isNewNote = false;
        isEdit = false;
        fromFloatView = false;

        EditorData editorData = new EditorData();
        editorData.setId(newCid);
        newNote.setEditorData(editorData);

        if (editorFragment != null) {
            editorFragment.setEditorData(editorData);
        }

        fromFloatView = false;
    }

    /**
     * 点击发送
     *
     * @param data data
     */
    public void onClickOk(EditorData data, boolean isRecoding) {
        // Cooperative notes send through the upload gate without finishing, so a successful check
        // saves with upload.
        if (cooperateNote) {
            publishEditorData(data, isRecoding, false);
            return;
        }

        // While recording, course notes refuse to send. Other notes set recordState to 1 and post
        // PublishFlag(true); onUploadAttachment later sees state 1, resets it and asks the editor
        // for action 1 again.
        if (isRecoding) {
            if (fromClass) {
                CxToast.makeText(activity, "正在录音...").show();
                logMessage("-----onClickOk-----isRecoding==" + true);
                setSaveButtonEnabled(true);
                return;
            }
            recordState = 1;
            EventBus.getDefault().post(new PublishFlag(true));
        } else {
            // Course notes must also have every voice and video attachment uploaded before
            // sending.
            if (fromClass) {
                if (hasUnfinishedAttachment(data)) {
                    CxToast.makeText(activity, "有附件未完成上传").show();
                    logMessage("-----onClickOk-----isRecoding==" + false);
                    setSaveButtonEnabled(true);
                    return;
                }
            }
            cancelTimerAndSave(data, true, isRecoding);
        }
    }

    /**
     * Draft-save path. While recording, recordState becomes 2 and PublishFlag(false) is posted, so
     * onUploadAttachment completes the exit; otherwise the note is saved at once without upload.
     */
    public final void saveRecordedEditor(EditorData data, boolean isRecoding) {
        if (isRecoding) {
            recordState = 2;
            EventBus.getDefault().post(new PublishFlag(false));
        } else {
            cancelTimerAndSave(data, false, isRecoding);
        }
    }

    /**
     * Returns true as soon as an attachment of type 26 has a voice part, or one of type 29 a video
     * part, whose getObjectId2 is empty; attachments without those parts are skipped, and a null
     * or empty list gives false.
     */
    public final boolean hasUnfinishedAttachment(EditorData data) {
        ArrayList<Attachment> attachments = data.getAttachmentList();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAttachmentType() == 26) {
                if (attachment.getAtt_voice() != null && TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
                    return true;
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (attachment.getAtt_video() != null && TextUtils.isEmpty(attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Answers the editor's canLeave callback; returns true on every call.
     */
    public boolean allowBackPress() {
        return true;
    }

    /**
     * 刷新编辑器中的合集名称和图标
     */
    public void refreshEditorTitle() {
        // Course and common-log notes get an empty collection label; others show hejiNoteBook's
        // name and logo, or empty strings when there is no collection.
        if (fromClass || mode == CommonConstants.MODE_COMMON_LOG) {
            editorFragment.saveDraft("", "", false);
        } else {
            if (editorFragment != null) {
                editorFragment.saveDraft(hejiNoteBook == null ? "" : hejiNoteBook.getName(), hejiNoteBook == null ? "" : hejiNoteBook.getLogo(), true);
            }
        }
    }

    /**
     * 消失
     */
    @Override
    public void onCoverDismissed() {
        // When the first-create cover status is still 0, shows this fragment's cover with the
        // toolbar title copied onto it; any other status hides the cover.
        if (CoverGuideManager.getInstance().getFirstCreateNoteCoverStatus(activity) == 0) {

            // The keyboard is hidden 350 ms later, skipping the call if the activity was destroyed
            // in between.
            handler52.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                }
            }, 350);

            coverView.setVisibility(View.VISIBLE);

            floatTitleView3.setVisibility(View.GONE);
            floatTitleView4.setText(titleView.getText());
            // Only teach-plan and lesson-plan modes decorate the cover title: the public icon when
            // the folder's opened state is above 0, the plain icon otherwise, with an arrow either
            // way.
            if (mode == CommonConstants.MODE_TEACH_PLAN || mode == CommonConstants.MODE_LESSON_PLAN) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    floatTitleView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    floatTitleView4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * 读取传递过来的参数
     *
     * @param intent intent
     */
    public void readIntentExtras(Intent intent) {
        Bundle extras;
        // A null intent or missing extras leave every field as it is; otherwise content, OCR text,
        // other data and both lists are replaced, and absent keys become null, before the intent
        // is forwarded to the editor.
        if (intent != null && (extras = intent.getExtras()) != null) {
            content = extras.getString("content", null);
            ocrText = extras.getString("ocr_text", null);
            otherData = extras.getString("other", null);
            attachmentList = extras.getParcelableArrayList("listAttachment");
            pictureList = extras.getParcelableArrayList("pictureList");

            if (editorFragment != null) {
                editorFragment.readIntentExtras(intent);
            }
        }
    }

    /**
     * Done button handler. Notes in the root or a folder with opened state 0 go straight to the
     * editor's action 1; notes in an open folder need a bound phone unless the service config
     * waives it, otherwise the bind-phone prompt appears. Cooperative notes pass true where others
     * pass isNewNote.
     */
    public void onAddNoteClick() {
        pendingSaveDraft = false;
        if (noteBook == null || noteBook.getOpenedState() == 0) {
            // 创建私有位置的笔记不需要绑定手机
            logMessage("-----onClick-----");
            // The button is disabled before asking the editor, blocking double taps until a save
            // path or callback enables it again.
            setSaveButtonEnabled(false);
            if (cooperateNote) {
                if (editorFragment != null) {
                    editorFragment.requestAttachAction(1, true);
                }
                return;
            }

            if (editorFragment != null) {
                editorFragment.requestAttachAction(1, isNewNote);
            }
        } else {
            logMessage("-----onCheckPhoneResult-----");
            setSaveButtonEnabled(true);
            if (ServiceAppConfig.getCurConfig().getNoPhone() != 0
                    || !TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
                setSaveButtonEnabled(false);

                if (cooperateNote) {
                    if (editorFragment != null) {
                        editorFragment.requestAttachAction(1, true);
                    }
                    return;
                }
                if (editorFragment != null) {
                    editorFragment.requestAttachAction(1, isNewNote);
                }
            } else {
                BindPhoneHelper.promptBindPhone(getContext());
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 数据持久化
    // ─────────────────────────────────────────────────────────────────────────

    public void saveNoteToDb(final Note note, final boolean sync, final boolean isAutoSave) {
        // Persists note and, when sync is true, starts its upload. Course and detail flows show
        // the loading view, and the auto-save timer is cancelled so no further ticks reach the
        // editor during the upload.
        if (ImageLoader2.isActivityDestroyed(activity)) return;

        if (sync) {
            if (showNoteDetail || fromClass) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (timer != null) {
                timer.cancel();
            }
        }

        // Sort is reapplied on every save, so a collection picked after opening is kept.
        note.setSort(sort);

        // Cooperative notes: auto-saves upload a copy, synced saves go to submitNoteToCourse, and
        // manual non-synced saves do nothing here; no local table is written.
        if (cooperateNote) {
            if (isAutoSave) {
                autoSaveCooperateNote(note);
            } else if (sync) {
                submitNoteToCourse(note);
            }
            return;
        }

        // The filing target is childNoteBook, else noteBook, else the empty cid that stands for
        // the root.
        note.setType(0);
        if (childNoteBook != null) {
            note.setNotebookCid(childNoteBook.getCid());
        } else {
            if (noteBook != null) {
                note.setNotebookCid(noteBook.getCid());
            } else {
                note.setNotebookCid("");
            }
        }

        // Table writes run on a retry job bound to this fragment's lifecycle; the callback then
        // handles reminders, red packets, upload, list events and navigation on completion.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        boolean success = true;

                        // A note with edit status 2 is not written; the callback then only hides
                        // loading and re-enables the button.
                        if (note.getEditStatus() != 2) {
                            // On sync a note still at status 5 is promoted: an opened note that
                            // was not a draft gets 1, anything else 3; e.g. editing an existing
                            // note yields 1, a brand-new note 3. The editor data id is realigned
                            // with the cid and the relation id cleared.
                            if (sync) {
                                if (CreateNoteEditorFragment.this.note.getEditStatus() == 5) {
                                    if (isEdit && !isNewNote) {
                                        CreateNoteEditorFragment.this.note.setEditStatus(1);
                                    } else {
                                        CreateNoteEditorFragment.this.note.setEditStatus(3);
                                    }
                                }
                                EditorData editorData = CreateNoteEditorFragment.this.note.getEditorData();
                                if (editorData != null) {
                                    editorData.setId(CreateNoteEditorFragment.this.note.getCid());
                                    CreateNoteEditorFragment.this.note.setEditorData(editorData);
                                }
                                note.setRelationId("");
                            }

                            // isNormalSave records 1 for auto-saves and 0 for manual saves.
                            note.setIsNormalSave(isAutoSave ? 1 : 0);

                            // Writes only when editor data exists and either the note's own
                            // content is empty or the editor content is non-empty; a note with
                            // content whose editor content is empty is logged and reported as
                            // failed. Non-synced saves go to the draft table, synced saves to the
                            // note table.
                            if (note.getEditorData() != null &&
                                    (note.getEditorData() == null ||
                                            TextUtils.isEmpty(note.getContent()) ||
                                            !TextUtils.isEmpty(note.getEditorData().getContent()))) {
                                if (!cooperateNote) {
                                    if (!sync) {
                                        success = draftDao.insert(note);
                                    } else {
                                        success = noteDao.saveNote(note);
                                    }
                                }
                            } else {
                                LogFacade.createConfig().logText("-----saveNote-----doInBackground-----content==" + note.getContent() + "----" + (note.getEditorData() != null ? note.getEditorData().getContent() : null));
                                success = false;
                            }

                            // Course notes return here, skipping the notebook history step.
                            if (fromClass) {
                                LogFacade.createWriter().log("-----saveNote-----doInBackground---------isFromClass");
                                return success;
                            }

                            // With no folder, a root notebook with cid -1, opened state 0,
                            // operable and displayable, is built so the history still records the
                            // root.
                            NoteBook noteBook = CreateNoteEditorFragment.this.noteBook;
                            if (noteBook == null) {
                                noteBook = new NoteBook();
                                noteBook.setCid("-1");
                                noteBook.setName("根目录");
                                noteBook.setOpenedState(0);
                                noteBook.setOperable(1);
                                noteBook.setDisplayable(1);
                            }
                            saveNoteBook(noteBook);
                        }
                        return success;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        if (ImageLoader2.isActivityDestroyed(context)) return;
                        logMessage("-----saveNote---onPostExecute-----------------------");

                        // Edit status 2: nothing was written, so only the loading view and button
                        // are restored.
                        if (note.getEditStatus() == 2) {
                            loadingView.setVisibility(View.GONE);
                            logMessage("-----saveNote---onPostExecute1--note.getEditStatus() == 2");
                            setSaveButtonEnabled(true);
                            return;
                        }

                        // A failed synced write shows a course or note failure toast and
                        // re-enables the button; a failed draft write continues below.
                        if (!aBoolean && sync) {
                            if (fromClass) {
                                CxToast.makeText(context, "教案提交失败，请稍后再试").show();
                            } else {
                                CxToast.makeText(context, "笔记入库失败，请稍后再试").show();
                            }
                            loadingView.setVisibility(View.GONE);
                            logMessage("-----saveNote---onPostExecute2--!aVoid && sync------------");
                            setSaveButtonEnabled(true);
                            return;
                        }

                        // Reminders and red-packet attachments are processed after each completed
                        // save that reaches this point, before any upload.
                        handleRemindAttachments();
                        sendRedPacketAttachments();
                        if (sync) {
                            // On sync the note is also copied to the draft table, and the floating
                            // note is reset when it refers to this cid.
                            saveNoteToDraft(note);
                            if (TextUtils.equals(NoteFloatManager.getInstance(context).getNoteId(), note.getCid())) {
                                NoteFloatManager.getInstance(context).reset();
                            }
                            // A non-zero status starts an upload by cid whose result goes to
                            // handlePublishResult; course flows and detail flows outside the note
                            // list stop here with the sending text and wait for that result.
                            if (note.getEditStatus() != 0) {
                                NoteDataManager.getInstance(context).uploadNoteByCid(note.getCid(), new TaskCallback<TData<String>>() {
                                    @Override
                                    public void onComplete(TData<String> object) {
                                        handlePublishResult(object);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        handlePublishResult(null);
                                    }
                                });
                                if (fromClass || showNoteDetail && mode != CommonConstants.MODE_NOTE_LIST) {
                                    loadingText.setText(getString(R.string.note_isending));
                                    return;
                                }
                            }

                            // Other synced flows finish now: open the detail screen if requested,
                            // notify the note list of the new or edited note (or post the
                            // collection instead), toast for forwards, then set the result.
                            if (showNoteDetail) {
                                openShowNote();
                            }

                            if (mode == CommonConstants.MODE_NOTE_LIST) {
                                if (hejiNoteBook == null) {
                                    NoteInfo noteInfo = convertToNoteInfo(note);
                                    if (!isEdit) {
                                        EventBus.getDefault().post(new NewNoteInfo(noteInfo, true));
                                    } else if (mode == CommonConstants.MODE_NOTE_LIST && isEdit) {
                                        EventBus.getDefault().post(new NewNoteInfo(noteInfo, false));
                                    }
                                } else {
                                    NoteBookInfo noteBookInfo = convertToNoteBookInfo(hejiNoteBook);
                                    EventBus.getDefault().post(new NoteBookHolder(noteBookInfo));
                                }
                            }

                            if (mode == CommonConstants.MODE_FORWARD) {
                                CxToast.makeTextRes(context, R.string.forward_successful).show();
                            }
                            setResultAndFinish(note);
                        } else if (!isAutoSave) {
                            logMessage("-----saveNote---onPostExecute--!sync && !isAutoSave------------");
                            if (endEditListener != null) {
                                endEditListener.onEndEdit();
                            } else {
                                activity.finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Only synced saves report errors; failed draft and auto-saves fail
                        // without a message.
                        if (ImageLoader2.isActivityDestroyed(context) || !sync) return;
                        CxToast.makeText(context, fromClass ? "教案提交失败，请稍后再试" : "笔记入库失败，请稍后再试").show();
                        loadingView.setVisibility(View.GONE);
                        setSaveButtonEnabled(true);
                    }
                });
    }

    /**
     * Skips this cycle while attachments or images are still uploading; otherwise a deep copy is
     * formatted and uploaded, so edits made meanwhile cannot change the uploaded note.
     */
    public final void autoSaveCooperateNote(final Note note) {
        if (hasUnfinishedAttachment(note.getEditorData())) {
            return;
        }

        checkNoteImagesUploaded(note.getEditorData(), new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean uploaded) {
                if (uploaded == null) {
                    return;
                }
                if (uploaded) {
                    Note copy = ObjectSerializer.deepCopy(note);
                    syncCooperateNote(copy);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Missing data or empty content reports true at once. Otherwise content is parsed on a batch
     * job and the answer is false as soon as an image has a local path but no URL; images with
     * neither count as uploaded. Errors are forwarded to the callback.
     */
    public final void checkNoteImagesUploaded(EditorData data, final TaskCallback<Boolean> callback) {
        if (data == null || TextUtils.isEmpty(data.getNoteContent())) {
            if (callback != null) {
                callback.onComplete(true);
            }
            return;
        }

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        ContentItems items = new ContentItems(activity);
                        items.setContentText(data.getNoteContent());
                        List images = items.getAllNoteImages();
                        if (images == null || images.isEmpty()) {
                            return true;
                        }
                        for (Object item : images) {
                            NoteImage image = (NoteImage) item;
                            if (TextUtils.isEmpty(image.getImgUrl()) && !TextUtils.isEmpty(image.getLocalPath())) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onComplete(aBoolean);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (callback != null) {
                            callback.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Two chained steps: format the note's content, then prepare and upload the formatted result;
     * a null result or an error ends silently.
     */
    public final void syncCooperateNote(Note note) {
        NoteSyncManager.getInstance(activity).formatNoteContent(note, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note result) {
                if (result == null) {
                    return;
                }
                NoteSyncManager.getInstance(activity).prepareAndUpload(result);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /** Keeps the given note, or this editor's own when none is given, in the draft table. */
    public final void saveToDraft(Note draft) {
        saveNoteToDraft(draft == null ? note : draft);
    }

    /**
     * Clears the static cid and relation id, then stores a deep copy so the table row does not
     * share objects with the live note.
     */
    public final void saveNoteToDraft(Note note) {
        lastNoteCid = null;
        lastRelateId = null;
        Note cloned = ObjectSerializer.deepCopy(note);
        draftDao.saveNote(cloned);
    }

    /**
     * Receives the editor's onInsert, with the attachment type in the first parameter; the body is
     * empty.
     */
    public void onAttachmentTimeChange(int recordTime, String voiceId, String voiceStr) {
    }

    /**
     * Outside no-history and common-log modes, adds the notebook to the forward history and
     * records the current folder cid, or -1 for the root, as the last used folder.
     */
    public final void saveNoteBook(NoteBook newNoteBook) {
        if (mode != CommonConstants.MODE_NO_HISTORY && mode != CommonConstants.MODE_COMMON_LOG) {
            new ForwardHistoryHelper().addNoteBook(context, newNoteBook);
            if (noteBook != null) {
                NoteNavigator.saveFolderRecord(context, noteBook.getCid());
            } else {
                NoteNavigator.saveFolderRecord(context, "-1");
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 跳转逻辑
    // ─────────────────────────────────────────────────────────────────────────

    public final void setResultAndFinish(Note note) {
        // Counts the save, then sets RESULT_OK; with needReturnData the result intent carries note
        // and noteId plus pageMark, cBook and other when present. A set end-edit listener replaces
        // finishing the activity.
        Analytics.onNoteSaved();
        if (needReturnData) {
            Intent intent = new Intent();
            intent.putExtra("note", note);
            intent.putExtra("noteId", note.getCid());
            if (pageMark != null) {
                intent.putExtra("pageMark", pageMark);
            }
            if (cBook != null) {
                intent.putExtra("cBook", cBook);
            }
            if (!TextUtils.isEmpty(otherData)) {
                intent.putExtra("other", otherData);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            if (endEditListener != null) {
                endEditListener.onEndEdit();
            } else {
                activity.finish();
            }
        } else {
            activity.setResult(Activity.RESULT_OK);
            if (endEditListener != null) {
                endEditListener.onEndEdit();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * The root folder is passed as an empty notebook cid with the root label; the mode is added
     * only for the note list.
     */
    public final void openShowNote() {
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        if (noteBook == null) {
            intent.putExtra("notebookCid", "");
            intent.putExtra("notebookName", "根目录");
        } else {
            intent.putExtra("notebookCid", noteBook.getCid());
            intent.putExtra("notebookName", noteBook.getName());
        }
        if (mode == CommonConstants.MODE_NOTE_LIST)
            intent.putExtra(CommonConstants.KEY_MODE, mode);
        intent.putExtra("showNoteDetail", showNoteDetail);
        startActivity(intent);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Dialog 工具
    // ─────────────────────────────────────────────────────────────────────────

    public NoteCreateDialog createDialog;

    /**
     * Clears the pending-show flag and, if the dialog exists, shows it just below the toolbar;
     * e.g. a toolbar at screen y 72 with height 56 places it at y 128. The right action's color is
     * saved, then tinted with the collapse label.
     */
    public void expandNoteCreateDialog() {
        createDialogShown = false;
        if (createDialog == null) return;
        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        int y = location[1] + toolbar.getHeight();
        createDialog.showAtPosition(0, y);
        originalTextColor = rightAction2.getCurrentTextColor();
        rightAction2.setText("收起");
        rightAction2.setTextColor(getResources().getColor(R.color.blue_0099ff));
    }

    /**
     * On confirm, an opened note swaps its draft row for oldNote and a new note is stored as a
     * draft; the activity finishes in both cases. Cancel changes nothing.
     */
    public void showDiscardDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("是否放弃编辑？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isEdit) {
                    draftDao.markDeleted(note);
                    draftDao.insert(oldNote);
                    activity.finish();
                } else {
                    draftDao.saveNote(note);
                }
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Sets the title icon, hides the keyboard and the editor's bottom panel, builds the dialog
     * once and wires history, note and group choices. The dialog is shown now only when the
     * keyboard is hidden; otherwise createDialogShown lets onFinishEditing show it later.
     */
    public final void showNoteCreateMenu(View v) {
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(12);
        createDialogShown = true;
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.hideBottomFragment();
        }
        if (null == createDialog) {
            createDialog = new NoteCreateDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, this, null);
        }
        createDialog.setListener(new NoteCreateDialog.NoteCreateListener() {
            @Override
            public void onHistoryClick(final ForwardHistory history) {
                // A history entry either moves the note into a group, finishing with status 5 on
                // success, or changes its folder: cid -1 means root, the child notebook is cleared
                // so saveNoteToDb files under the new folder, and the title is refreshed.
                NoteNavigator.forward(activity, CreateNoteEditorFragment.this, history, new NoteNavigator.ChangeFolderListener() {
                    @Override
                    public void onGroupChosen(Group group, boolean success) {
                        createDialog.dismiss();
                        if (success) {
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onNoteBookChosen(NoteBook nb, boolean success) {
                        if (success) {
                            if ("-1".equals(nb.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = nb;
                            }
                            childNoteBook = null;
                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                                note.setNotebookCid(noteBook.getCid());
                            } else {
                                note.setTag(null);
                                note.setNotebookCid("");
                            }
                            refreshFolderTitle();
                        }
                        createDialog.dismiss();
                    }
                }, true);
            }

            @Override
            public void onNoteClick() {
                shareNote();
            }

            @Override
            public void onGroupClick() {
                openGroupSelector();
            }
        });
        // The dialog is told the current folder cid, -1 for the root, matching the cid used for
        // the root elsewhere.
        createDialog.setNoteBookCid(noteBook == null ? "-1" : noteBook.getCid());
        createDialog.setCanceledOnTouchOutside(true);
        // On dismiss the title icon and Done label return, focus goes back to the editor, and the
        // field is cleared so the next open builds a fresh dialog.
        createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                titleView.setCompoundDrawablePadding(12);
                rightAction2.setText(getString(R.string.create_group_complete));
                rightAction2.setTextColor(originalTextColor);
                openShowNoteOrHide();
                createDialog = null;
            }
        });

        if (!isKeyboardVisible()) {
            expandNoteCreateDialog();
        }
    }

    /**
     * Confirming resends the lesson plan with confirmedUpload 1; cancel leaves the note unsent.
     */
    public final void showUploadConflict(Note note, String msg) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setMessage(msg);
        dialog.setCancelButton(getResources().getString(R.string.comment_cancle), null);
        dialog.setOkButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                updateNoteRemote(note, 1);
            }
        });
        dialog.show();
    }

    /**
     * Only the left toolbar action is handled, mapped to onBackPressed.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar ctoolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Both callbacks take the first selected group, open topic creation there, set status 5 and
     * finish; onGroupsSelected reads index 0 without a size check, onSelectionComplete requires a
     * non-empty list.
     */
    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            Group group = selectedGroup.get(0);
            NoteNavigator.createTopic(activity, CreateNoteEditorFragment.this, group);
            note.setEditStatus(5);
            activity.finish();
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder, List<Group> groupsWithNoReplyAuth) {
            if (selectedGroup != null && selectedGroup.size() > 0) {
                Group group = selectedGroup.get(0);
                NoteNavigator.createTopic(activity, CreateNoteEditorFragment.this, group);
                note.setEditStatus(5);
                activity.finish();
            }
        }
    };

    public void setEndEditListener(EndEditListener endEditListener) {
        this.endEditListener = endEditListener;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 生命周期
    // ─────────────────────────────────────────────────────────────────────────

    public final Attachment prepareTempAttachment(Note note) {
        // Restores a pending attachment stored as a string on the note, except for float-view
        // restores. For type 26, a non-empty existing local file refreshes the voice part's file
        // length and its duration in seconds.
        if (fromFloatView) return null;

        Attachment tempAttachment = null;
        if (!StringUtils3.isBlank(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            if (tempAttachment.getAttachmentType() == 26) {
                String localPath = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isBlank(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        tempAttachment.getAtt_voice().setFileLength(file.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getAudioDuration(file));
                    }
                }
            }
        }
        return tempAttachment;
    }

    /**
     * The context is kept for DAO and manager lookups in later callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Setup order matters: DAOs first, then readArguments (which also sets the title), then
     * bindRightActionClick, then the working note is resolved; the editor Bundle is built from
     * that note and the fields, and finally the editor is added and auto-save starts.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logMessage("-----onActivityCreated-----");

        noteDao = SqliteNoteDao.getInstance(getContext());
        draftDao = NoteDraftDao.getInstance(getContext());
        notebookDao = NoteBookDao.getInstance(getContext());


        readArguments();
        bindRightActionClick();

        // A passed note means editing: oldNote is a deep copy for later comparison. A note already
        // at status 5 is a draft; otherwise a newer active draft for the same cid replaces it
        // (e.g. draft updateTime 200 beats note 100). Either way the working note ends at status
        // 5.
        if (note != null) {
            note.getEditorData();
            oldNote = ObjectSerializer.deepCopy(note);
            isEdit = true;
            if (note.getEditStatus() == 5) {
                isNewNote = true;
            } else {
                String cid = note.getCid();
                Note tempNote = draftDao.getActiveDraftByCid(cid);
                if (tempNote != null && tempNote.getUpdateTime() > note.getUpdateTime()) {
                    note = tempNote;
                    isNewNote = true;
                    oldNote = ObjectSerializer.deepCopy(tempNote);
                } else {
                    // Cid, editor id and editor data id are made equal so saves and the editor
                    // refer to the same note.
                    note.setCid(cid);
                    if (note.getEditorData() != null) {
                        note.setEditorId(cid);
                        note.getEditorData().setId(cid);
                    }
                }

                note.setEditStatus(5);
            }
        } else {
            // 是否从草稿读取
            List<Note> noteList = null;
            // A fresh note may resume the first draft from getDraftsByRelation(5, relateId);
            // otherwise a new note gets noteId on float-view restores or a random cid, starting at
            // status 5.
            if (readNoteDraft) {
                noteList = draftDao.getDraftsByRelation(5, relateId);
            }
            if (noteList != null && !noteList.isEmpty()) {
                note = noteList.get(0);
                isNewNote = true;
            }
            if (note == null) {
                note = new Note();
                if (fromFloatView && !TextUtils.isEmpty(noteId)) {
                    note.setCid(noteId);
                } else {
                    note.setCid(UUID.randomUUID().toString());
                }
                note.setEditStatus(5);
            }

            note.setRelationId(relateId);
            isEdit = false;

            if (note.getEditorData() == null) {
                EditorData data = new EditorData();
                data.setId(note.getCid());
                note.setEditorData(data);
            }
            // Only a resumed draft gets an oldNote copy, which the discard choices write back.
            if (isNewNote) {
                oldNote = ObjectSerializer.deepCopy(note);
            }
            setSaveButtonEnabled(false);
        }
        // Also compared below against the recorder's and float manager's target ids.
        lastNoteCid = note.getCid();


        // On float-view restores, isEdit follows the recorder's upload permission or the float
        // view's visibility when either is tied to this cid; in other cases recordingFlag mirrors
        // isEdit.
        if (fromFloatView) {
            if (AudioRecordManager.peekInstance() != null && !TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue())
                    && TextUtils.equals(AudioRecordManager.getPendingTargetValue(), lastNoteCid)) {
                recordingFlag = AudioRecordManager.isAllowUpload();
            } else if (NoteFloatManager.getInstance(context).noteBundle != null
                    && !TextUtils.isEmpty(NoteFloatManager.instance.getNoteId())
                    && TextUtils.equals(NoteFloatManager.instance.getNoteId(), lastNoteCid)) {
                recordingFlag = NoteFloatManager.instance.isVisible();
            }
            isEdit = recordingFlag;
        } else {
            recordingFlag = isEdit;
        }

        if (noteBook != null) {
            note.setTag(noteBook.getTag());
        } else {
            note.setTag("");
        }

        if (resourcesType > 0) {
            note.setResourcesType(resourcesType);
            note.setResourcesId(resourcesId);
        }

        if (!TextUtils.isEmpty(extension)) {
            note.setExtension(extension);
        }

        // Taken before the Bundle is built so the pending attachment can be passed to the editor.
        Attachment tempAttachment = prepareTempAttachment(note);
        note.setIsRtf(1);

        // EditorData travels through an auto-clearing DataHolder rather than the Bundle; only the
        // holder id is put in the arguments.
        Bundle args = new Bundle();
        args.putString("_editorData_holder_id", DataHolder.create(this, EditorData.class)
                .setValue(note.getEditorData())
                .setAutoClear(true).getHolderId());

        if (note.getImgs() != null) {
            args.putParcelableArrayList("listImg", new ArrayList<>(note.getImgs()));
        }
        args.putParcelableArrayList("listAttachment", attachmentList);
        if (tempAttachment != null)
            args.putParcelable("tempAttachment", tempAttachment);
        args.putParcelableArrayList("pictureList", pictureList);
        args.putString("content", content);
        args.putString("ocr_text", ocrText);
        args.putString("courseId", courseId);
        args.putInt("role", role);
        args.putInt("isMirror", isMirror);
        args.putString("classId", classId);
        args.putString("teachPlanId", teachPlanId);
        args.putLong("folderId", folder == null ? 0 : folder.getAid());
        args.putString("focusPosition", focusPosition);
        args.putString("action", action);
        args.putString("other", otherData);
        args.putString("classtime", classTime);
        args.putBoolean("isFromFloatView", fromFloatView);
        args.putBoolean("canRecord", canRecord);
        args.putBoolean("showRecord", showRecord);
        args.putString("templateType", templateType);
        args.putBoolean("isCooperateNote", cooperateNote);
        // isMyNote false is added only for a cooperative note whose user id differs from the
        // current account's uid.
        if (cooperateNote) {
            if (!TextUtils.equals(note.getUserId(), AccountManager.getInstance().getAccount().getUid())) {
                args.putBoolean("isMyNote", false);
            }
        }

        if (mode == CommonConstants.MODE_LIVE) {
            args.putBoolean("isLiveNote", true);
        }

        // The editor sees teach-plan, lesson-plan or common-log modes as they are; every other
        // mode is passed as the plain note mode.
        if (mode == CommonConstants.MODE_LESSON_PLAN || mode == CommonConstants.MODE_TEACH_PLAN || mode == CommonConstants.MODE_COMMON_LOG) {
            args.putInt(CommonConstants.KEY_MODE, mode);
        } else {
            args.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_NOTE);
        }

        // 未传入工具列表时使用默认工具
        if (toolList == null || toolList.length <= 0) {
            toolList = new int[]{
                    ToolManager.TOOL_IMAGE,
                    ToolManager.TOOL_CAMERA,
                    ToolManager.TOOL_AUDIO,
                    ToolManager.TOOL_VIDEO,
                    ToolManager.TOOL_ATTACHMENT,
                    ToolManager.TOOL_LINK,
                    ToolManager.TOOL_NOTE,
                    ToolManager.TOOL_TOPIC,
                    ToolManager.TOOL_LOCATION,
                    ToolManager.TOOL_REMIND,
                    ToolManager.TOOL_VOTE,
                    ToolManager.TOOL_RED_PACKET,
                    ToolManager.TOOL_COURSE,
            };
        }
        args.putIntArray("list_tools", toolList);

        editorFragment = new CommonHtmlEditorFragment(args);
        editorFragment.setOnCompleteListener(this);

        // commitAllowingStateLoss lets the add proceed even after state was saved; such a commit
        // can be lost if the activity is later restored.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_editor, editorFragment)
                .commitAllowingStateLoss();
        // Callbacks are bound right after the add is queued, before the editor fragment attaches.
        bindEditorListener();

        // Course notes never get an auto-save timer.
        if (!fromClass) {
            startAutoSaveTimer();
        }
    }

    /**
     * Editor finish callback; nothing is done here.
     */
    @Override
    public void onFinish() {

    }

    /**
     * 打开编辑器自动保存
     */
    public void startAutoSaveTimer() {
        // First tick after 1 s, then every 5 s for cooperative notes or 3 s otherwise (ticks at 1,
        // 4, 7 s for a plain note). Each tick posts to handler52 and calls
        // editor.onAttachTypeSelected(2) there, so the Timer thread never touches the editor.
        int interval = cooperateNote ? 5000 : 3000;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler52.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editorFragment != null)
                            editorFragment.onAttachTypeSelected(2);
                    }
                });
            }
        }, 1000, interval);
    }

    /**
     * Three request codes: 888 returns selected notebooks, REQUEST_HEJI_LIST a collection with an
     * optional child notebook, REQUEST_HEJI_INFO an updated collection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first selected notebook becomes the folder, cid -1 meaning root; the tag is copied
        // only when non-empty and the child notebook is cleared. Focus returns to the editor and
        // the create dialog closes even on cancel.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> noteBookList = data.getParcelableArrayListExtra("selectedNotebooks");
                if (noteBookList != null && !noteBookList.isEmpty()) {
                    NoteBook nb = noteBookList.get(0);
                    if (TextUtils.equals("-1", nb.getCid())) {
                        noteBook = null;
                    } else {
                        noteBook = nb;
                    }


                    childNoteBook = null;
                    if (noteBook != null) {
                        if (note != null) {
                            if (!TextUtils.isEmpty(noteBook.getTag())) {
                                note.setTag(noteBook.getTag());
                            }
                            note.setNotebookCid(noteBook.getCid());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                            note.setNotebookCid("");
                        }
                    }

                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    titleView.setCompoundDrawablePadding(12);

                    refreshFolderTitle();
                }
            }
            openShowNoteOrHide();
            if (createDialog != null)
                createDialog.dismiss();
        } else if (requestCode == REQUEST_HEJI_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook hejiNoteBook = data.getParcelableExtra("hejiNoteBook");
                NoteBook childNoteBook = data.getParcelableExtra("childNoteBook");
                this.hejiNoteBook = hejiNoteBook;

                // Choosing a collection locks the folder: the folder becomes the collection's
                // parent (null without pcid), and the child defaults to the collection's
                // highest-sorted book. Sort then follows that book, e.g. a maximum of 4.0 gives
                // 5.0.
                if (hejiNoteBook != null) {
                    canChangeFolder = false;
                    if (TextUtils.isEmpty(hejiNoteBook.getPcid())) {
                        noteBook = null;
                    } else {
                        noteBook = notebookDao.getByLocalId(this.hejiNoteBook.getPcid());
                    }
                    if (childNoteBook != null) {
                        this.childNoteBook = childNoteBook;
                    } else {
                        this.childNoteBook = notebookDao.getMaxSortBook(this.hejiNoteBook.getCid());
                    }
                    if (this.childNoteBook != null) {
                        sort = SqliteNoteDao.getInstance(getContext()).getMaxSort(this.childNoteBook.getCid()) + 1;
                        note.setSort(sort);
                    }
                } else {
                    // Clearing the collection unlocks the folder and files the note at the root.
                    noteBook = null;
                    canChangeFolder = true;
                    this.childNoteBook = null;
                }

                // The filing target again prefers the child notebook over the folder; tags are
                // copied only when non-empty.
                if (this.childNoteBook != null) {
                    if (note != null) {
                        if (!TextUtils.isEmpty(this.childNoteBook.getTag())) {
                            note.setTag(this.childNoteBook.getTag());
                        }
                        note.setNotebookCid(this.childNoteBook.getCid());
                    }
                } else {
                    if (noteBook != null) {
                        if (!TextUtils.isEmpty(noteBook.getTag())) {
                            note.setTag(noteBook.getTag());
                        }
                        note.setNotebookCid(noteBook.getCid());
                    } else {
                        if (note != null) {
                            note.setTag(null);
                            note.setNotebookCid("");
                        }
                    }
                }

                refreshFolderTitle();

                // A locked folder shows its icon without the arrow and ignores taps.
                if (!canChangeFolder) {
                    titleView.setClickable(false);
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
                    } else
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
                    titleView.setCompoundDrawablePadding(12);
                } else {
                    titleView.setClickable(true);
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                    } else
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                    titleView.setCompoundDrawablePadding(12);
                }
                if (editorFragment != null) {
                    editorFragment.saveDraft(this.hejiNoteBook == null ? "" : this.hejiNoteBook.getName(), this.hejiNoteBook == null ? "" : this.hejiNoteBook.getLogo(), true);
                }
            }
        } else if (requestCode == REQUEST_HEJI_INFO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook hejiNoteBook = data.getParcelableExtra("hejiNoteBook");
                // A missing collection in the result keeps the current one; the editor label is
                // refreshed either way.
                if (hejiNoteBook != null) this.hejiNoteBook = hejiNoteBook;
                if (editorFragment != null) {
                    editorFragment.saveDraft(this.hejiNoteBook == null ? "" : this.hejiNoteBook.getName(), this.hejiNoteBook == null ? "" : this.hejiNoteBook.getLogo(), true);
                }
            }
        }
    }

    /**
     * Only returns focus to the editor.
     */
    public final void openShowNoteOrHide() {
        if (editorFragment != null) {
            editorFragment.requestEditorFocus();
        }
    }

    /**
     * Back never leaves directly: the keyboard is hidden, the editor is asked through
     * onAttachTypeSelected(0), and returning true consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.onAttachTypeSelected(0);
        }
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * Tapping the cover hides it and marks the first-create cover as shown.
     */
    @Override
    public void onClick(View v) {
        if (v == coverView) {
            coverView.setVisibility(View.GONE);
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public AppCompatTextView titleView;

    public View editLayout;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public View coverView;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment", container);
        // Inflated without a parent, so layout parameters from the layout's root element are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_create_note_editor, null);

        bindViews(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment");
        return rootView;
    }

    /**
     * Collects toolbar and overlay views, hides the first right action, shows Done and hides the
     * cover; this fragment becomes the cover guide's dismiss listener until onDestroy removes it.
     */
    public void bindViews(View rootView) {
        editLayout = rootView.findViewById(R.id.ll_edit_layout);
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setText(R.string.note_saving);
        coverView = rootView.findViewById(R.id.rlcover);
        floatTitleView3 = (TextView) rootView.findViewById(R.id.tvTitle3);
        floatTitleView4 = (TextView) rootView.findViewById(R.id.tvTitle4);

        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction.setVisibility(View.GONE);
        rightAction2 = toolbar.getRightAction2();
        rightAction2.setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        leftAction.setVisibility(View.VISIBLE);
        rightAction2.setText(R.string.commen_done);
        rightAction2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightAction2.setVisibility(View.VISIBLE);

        coverView.setVisibility(View.GONE);

        coverView.setOnClickListener(this);
        CoverGuideManager.getInstance().setDismissListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops auto-save and clears static state first.
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (timer != null) {
            timer.cancel();
        }

        lastNoteCid = null;
        lastRelateId = null;
        coverView.setVisibility(View.GONE);

        // After a continue-recording choice, launch arguments with isFromFloatView true and this
        // cid as noteId are handed to the recorder, or to NoteFloatManager when no recorder
        // exists; the keys match those readArguments reads. The recorder's listeners are cleared
        // since this fragment is going away.
        if (pendingSaveDraft) {
            Bundle args = new Bundle();
            args.putParcelable("noteBook", noteBook);
            args.putInt(CommonConstants.KEY_MODE, mode);
            args.putBoolean("useNewEditor", true);
            args.putBoolean("showNoteDetail", showNoteDetail);
            args.putString("releateId", relateId);
            args.putBoolean("canChangeFolder", canChangeFolder);
            args.putBoolean("isSaveDraft", isSaveDraft);
            args.putBoolean("isShowSaveDraftPmt", showSaveDraftPrompt);
            args.putBoolean("isReadNoteDraft", readNoteDraft);
            args.putBoolean("needReturnData", needReturnData);
            args.putBoolean("isFromFloatView", true);
            args.putString("courseId", courseId);
            args.putInt("role", role);
            args.putString("classId", classId);
            args.putString("noteId", note.getCid());
            args.putString("resourcesId", resourcesId);
            args.putInt("resourcesType", resourcesType);
            args.putIntArray("list_tools", toolList);
            args.putString("extension", extension);
            if (AudioRecordManager.peekInstance() != null) {
                AudioRecordManager.peekInstance().setExtras(args);
                AudioRecordManager.peekInstance().setPendingTarget(note.getCid());
                AudioRecordManager.peekInstance().showFloatView();
                AudioRecordManager.peekInstance().setStreamListener(null);
                AudioRecordManager.peekInstance().setRecordListener(null);
            } else {
                NoteFloatManager.getInstance(context).setNoteId(note.getCid());
                NoteFloatManager.getInstance(context).setNoteBundle(args);
                // The float view is not shown when hosted by LesssonOnlineActivitySw, though the
                // note id and bundle are still stored.
                if (!(getActivity() instanceof LesssonOnlineActivitySw)) {
                    NoteFloatManager.getInstance(context).showFloatView();
                }
                NoteFloatManager.getInstance(context).setVisible(recordingFlag);
            }
        }
        // The cover guide is marked and its listener removed so it no longer calls back into this
        // fragment.
        CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        CoverGuideManager.getInstance().setDismissListener(null);
        if (exitPopup != null && exitPopup.isShowing()) {
            exitPopup.dismiss();
        }
        if (draftPopup != null && draftPopup.isShowing()) {
            draftPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Wall-clock time of the last pause, reset to 0 in onResume; saveNoteInternal drops saves
     * arriving more than 35 s after a pause.
     */
    public long lastPauseTime = 0;

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        if (exitPopup != null && exitPopup.isShowing()) {
            exitPopup.dismiss();
        }
        if (draftPopup != null && draftPopup.isShowing()) {
            draftPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment");
        super.onResume();
        lastPauseTime = 0;
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteEditorFragment");
    }

    public EndEditListener getEndEditListener() {
        return endEditListener;
    }

    // ───────── Data ─────────

    public ArrayList<Attachment> attachmentList = null;

    /**
     * Free-form string from the other argument or intent extra, passed to the editor and returned
     * unchanged in the result intent.
     */
    public String otherData;

    // ───────── Helper methods ─────────

    public void logMessage(String msg) {
        LogFacade.createWriter().log(msg);
    }

    /**
     * EventBus subscriber: an upload result posted for this note's cid is handled like a direct
     * upload callback, except in common-log mode.
     */
    @Subscribe
    public void refreshNoteList(CidPayload noteId) {
        String cid = noteId.getCid();
        Object echo = noteId.getPayload();

        if (StringUtils3.isEqual(cid, note.getCid()) && mode != CommonConstants.MODE_COMMON_LOG) {
            handlePublishResult(echo);
        }
    }

    /**
     * Acts only for course notes, or detail flows outside the note list, the cases saveNoteToDb
     * left waiting. Null means failure. Result 1 continues to the common-log, teach-plan or
     * lesson-plan publish, or finishes; any other result shows the server's error or a network
     * message.
     */
    public final void handlePublishResult(Object object) {
        if (!isAdded()) return;

        if (showNoteDetail && mode != CommonConstants.MODE_NOTE_LIST || fromClass) {
            loadingView.setVisibility(View.GONE);
            if (object == null) {
                CxToast.makeText(context, "提交失败，请稍后再试").show();
                setSaveButtonEnabled(true);
                return;
            }
            // The payload is treated as TData<String>, the type the upload callback delivers.
            TData<String> responseData = (TData<String>) object;

            if (responseData.getResult() == 1) {
                if (mode == CommonConstants.MODE_COMMON_LOG) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForCommonLog();
                    return;
                }
                if (mode == CommonConstants.MODE_TEACH_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForTeachPlan();
                    return;
                }
                if (mode == CommonConstants.MODE_LESSON_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForLesson();
                    return;
                }
                CxToast.makeText(context, getString(R.string.note_endingsuccess)).show();
                if (showNoteDetail) {
                    openShowNote();
                }

                if (mode == CommonConstants.MODE_FORWARD) {
                    CxToast.makeTextRes(context, R.string.forward_successful).show();
                }
                setResultAndFinish(note);
            } else {
                logMessage("-----toDetail---==true");
                setSaveButtonEnabled(true);
                if (TextUtils.isEmpty(responseData.getErrorMsg())) {
                    CxToast.makeText(context, "您当前网络状态不佳，请稍后再试").show();
                } else {
                    CxToast.makeText(context, responseData.getErrorMsg()).show();
                }
            }
        }
    }

    /**
     * 提交协作笔记
     */
    public final void submitNoteToCourse(Note note) {
        lastNoteCid = null;
        lastRelateId = null;
        loadingText.setText(getString(R.string.note_isending));
        // A deep copy is uploaded and later used for the list event and result, so edits made
        // while waiting do not change what was sent.
        final Note cloned = ObjectSerializer.deepCopy(note);
        NoteDataManager.getInstance(context).uploadNote(cloned, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> object) {
                if (!isAdded()) return;
                loadingView.setVisibility(View.GONE);
                if (object == null) {
                    CxToast.makeText(context, "提交失败，请稍后再试").show();
                    setSaveButtonEnabled(true);
                    return;
                }
                TData<String> responseData = object;

                if (responseData.getResult() == 1) {
                    CxToast.makeText(context, getString(R.string.note_endingsuccess)).show();
                    if (showNoteDetail) {
                        openShowNote();
                    }
                    NoteInfo noteInfo;
                    if (hejiNoteBook == null) {
                        noteInfo = convertToNoteInfo(cloned);
                        // Posts NoteFetchResult here, where saveNoteToDb posts NewNoteInfo for the
                        // same list update.
                        EventBus.getDefault().post(new NoteFetchResult(noteInfo, true));
                    } else {
                        NoteBookInfo noteBookInfo = convertToNoteBookInfo(hejiNoteBook);
                        EventBus.getDefault().post(new NoteBookHolder(noteBookInfo));
                    }

                    if (mode == CommonConstants.MODE_FORWARD) {
                        CxToast.makeTextRes(context, R.string.forward_successful).show();
                    }

                    setResultAndFinish(cloned);
                } else {
                    logMessage("-----toDetail---==true");
                    setSaveButtonEnabled(true);
                    if (TextUtils.isEmpty(responseData.getErrorMsg())) {
                        CxToast.makeText(context, "您当前网络状态不佳，请稍后再试").show();
                    } else {
                        CxToast.makeText(context, responseData.getErrorMsg()).show();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(context, throwable.getMessage()).show();
                setSaveButtonEnabled(true);
            }
        });
    }

    /**
     * For each type 19 attachment with red-packet data, builds an object with its id and attachs,
     * the Gson form of a RedPaperParam naming this note (sid is the cid, stype 4). When at least
     * one exists, all are posted as one JSON array string with no result callback.
     */
    public final void sendRedPacketAttachments() {
        ArrayList<Attachment> attachmentList = note.getAttachment();
        if (attachmentList == null || attachmentList.isEmpty()) return;

        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(note.getCid());
        redPaperParam.setName(note.getNoteTitle(activity));
        redPaperParam.setStype("4");

        JSONArray jsonArray = new JSONArray();

        try {
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                    AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                    JSONObject object = new JSONObject();
                    object.put("id", attRedPacket.getId());
                    String attach = "";
                    // A serialization failure leaves attachs as an empty string rather than
                    // skipping the entry.
                    try {
                        attach = GsonHolder.gson().toJson(redPaperParam);
                    } catch (Exception ignore) {
                    }
                    object.put("attachs", attach);
                    jsonArray.put(object);
                }
            }

            if (jsonArray.length() > 0) {
                String url = ApiUrls.updateAttachsUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", jsonArray.toString());

                NoteApiCalls.postFormString((FragmentActivity) activity, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the note is at status 5. For type 27 attachments, the note's forward
     * attachment JSON is built once, lazily; reminders with an id are updated with it, new ones
     * (id 0 with a bean) are created in one batch.
     */
    public final void handleRemindAttachments() {
        if (note.getEditStatus() == 5) return;

        List<RemindBean> remindBeanList = new ArrayList<>();
        List<Attachment> attachmentList = note.getAttachment();
        List<Attachment> remindAttachmentList = new ArrayList<>();

        if (attachmentList == null || attachmentList.isEmpty()) {
            return;
        }

        String attach = null;

        for (Attachment attachment : attachmentList) {
            if (attachment.getAttachmentType() == 27) {
                if (attach == null) {
                    NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                    noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                    noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                    noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                    noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                    if (childNoteBook != null) {
                        noteInfo.setNotebookCid(childNoteBook.getCid());
                        noteInfo.setNotebookName(childNoteBook.getName());
                    } else if (noteBook != null) {
                        noteInfo.setNotebookCid(noteBook.getCid());
                        noteInfo.setNotebookName(noteBook.getName());
                    }
                    Attachment noteAttachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
                    try {
                        attach = GsonHolder.gson().toJson(noteAttachment);
                    } catch (Exception ignore) {

                    }
                }

                AttRemind remind = attachment.getAtt_remind();

                if (remind == null) continue;
                if (remind.getRemindId() == 0) {
                    if (remind.getRemindBean() != null) {
                        remindAttachmentList.add(attachment);
                        remindBeanList.add(remind.getRemindBean());
                    }
                } else {
                    RemindHelper.updateNote(activity, attachment.getAtt_remind().getCreatTime(), attach);
                }
            }
        }

        if (!remindBeanList.isEmpty()) {
            List<RemindBean> createdRemindBeans = RemindHelper.updateNoteForReminds(activity, remindBeanList, attach);
            for (Attachment attachment : remindAttachmentList) {
                AttRemind remind = attachment.getAtt_remind();
                for (RemindBean remindBean : createdRemindBeans) {
                    // Matches by reference, so only returned beans that are the very objects
                    // passed in get their id copied, after which the attachment drops its bean.
                    if (remindBean == remind.getRemindBean()) {
                        remind.setRemindId(remindBean.getId());
                        remind.setRemindBean(null);
                    }
                }
            }
        }
    }

    /**
     * Posts a text/plain JSON body to syncUrl with mark 2 for edits or 1 for new notes, plus note
     * id, account puid and name, title and times. Result 1 returns the cid as the activity result;
     * other results show the server message; errors re-enable saving.
     */
    public final void publishForCommonLog() {
        List<BasicNameValuePair> list = new ArrayList<>();
        JsonObject json = new JsonObject();
        if (isEdit) {
            json.addProperty("mark", 2);
        } else {
            json.addProperty("mark", 1);
        }
        JsonObject noteJson = new JsonObject();
        noteJson.addProperty("nId", note.getCid());
        noteJson.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        noteJson.addProperty("nTitle", note.getTitle());
        noteJson.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        noteJson.addProperty("createdTime", note.getCreateTime());
        noteJson.addProperty("modifyTime", note.getUpdateTime());
        json.add("note", noteJson);
        list.add(new BasicNameValuePair("json", json.toString()));
        loadingView.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json.toString());
        NoteApiCalls.uploadBody(this, syncUrl, body, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    logMessage("-----publishForCommonLog---==true");
                    loadingView.setVisibility(View.GONE);
                    setSaveButtonEnabled(true);
                    TData<String> responseData = tDataApiResponse.data;
                    if (responseData == null) {
                        return;
                    }
                    if (responseData.getResult() != 1) {
                        CxToast.makeText(activity, responseData.getErrorMsg()).show();
                        return;
                    }
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("cid", note.getCid());
                    activity.setResult(Activity.RESULT_OK, dataIntent);
                    if (endEditListener != null) {
                        endEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                } else if (tDataApiResponse.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setSaveButtonEnabled(true);
                    Throwable t = tDataApiResponse.throwable;
                    CxToast.makeText(activity, t != null ? t.getMessage() : "发表失败").show();
                }
            }
        });
    }

    /**
     * On a retry job, content is rewritten by prepareHtmlImages and stored back on the note; a
     * blank result counts as failure. The prepared note then goes to publishForTeachPlanAlt.
     */
    public final void publishForTeachPlan() {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        String html = CommonHtmlEditorManager.getInstance(context)
                                .prepareHtmlImages(note.getEditorData().getContent());
                        if (StringUtils3.isBlank(html)) {
                            return null;
                        }
                        note.getEditorData().setContent(html);
                        return note;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Note>() {
                    @Override
                    public void onComplete(Note result) {
                        if (ImageLoader2.isActivityDestroyed(activity)) return;
                        logMessage("-----publishForTeachPlan---==true");
                        if (result != null) {
                            publishForTeachPlanAlt(result);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            setSaveButtonEnabled(true);
                            CxToast.makeText(activity, "发表失败请稍后再试").show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (ImageLoader2.isActivityDestroyed(activity)) return;
                        logMessage("-----publishForTeachPlan---==true");
                        setSaveButtonEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, throwable != null ? throwable.getMessage() : "发表失败请稍后再试").show();
                    }
                });
    }

    /**
     * Same image preparation as publishForTeachPlan; opened notes then go to updateNoteRemote with
     * confirmedUpload 0 and new ones to publishNote.
     */
    public final void publishForLesson() {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        String html = CommonHtmlEditorManager.getInstance(context)
                                .prepareHtmlImages(note.getEditorData().getContent());
                        if (StringUtils3.isBlank(html)) {
                            return null;
                        }
                        note.getEditorData().setContent(html);
                        return note;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Note>() {
                    @Override
                    public void onComplete(Note result) {
                        if (result != null) {
                            if (isEdit) {
                                updateNoteRemote(result, 0);
                            } else {
                                publishNote(result);
                            }
                        } else {
                            setSaveButtonEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(activity, "发表失败请稍后再试").show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loadingView.setVisibility(View.GONE);
                        setSaveButtonEnabled(true);
                        CxToast.makeText(activity, "发表失败请稍后再试").show();
                    }
                });
    }

    /**
     * Saves a course note under courseId and the folder's aid (empty without a folder), share type
     * from the folder or 1. Loading states are ignored; on result 1 the local note is marked,
     * uploaded by cid, returned with the server data, and NotesAndBooks is posted.
     */
    public final void publishNote(Note note) {
        ClassPPT ppt = folder;
        NoteApiCalls.saveCourseNote(activity, courseId, folder == null ? "" : "" + folder.getAid(), note.getTitle(),
                note.getEditorData().getContent(), ppt == null ? 1 : ppt.getShareType(),
                new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isLoading()) {
                    return;
                }

                if (tDataApiResponse.isSuccess()) {
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    TData<String> responseData = tDataApiResponse.data;
                    if (responseData.getResult() != 1) {
                        CxToast.makeText(activity, responseData.getErrorMsg()).show();
                        return;
                    }
                    noteDao.updateNoteStatus(CreateNoteEditorFragment.this.note);
                    NoteDataManager.getInstance(context).uploadNoteByCid(CreateNoteEditorFragment.this.note.getCid(), null);
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("data", responseData.getData());
                    activity.setResult(Activity.RESULT_OK, dataIntent);
                    EventBus.getDefault().post(new NotesAndBooks(null, null));
                    if (endEditListener != null) {
                        endEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                } else if (tDataApiResponse.isError()) {
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    Throwable t = tDataApiResponse.throwable;
                    CxToast.makeText(activity, t.getMessage()).show();
                }
            }
        });
    }

    /**
     * Called with 0 from publishForLesson and 1 after the user confirms a conflict. Result 1
     * finishes like publishNote; result 2 shows the server message in a confirm dialog; other
     * results toast the error.
     */
    public final void updateNoteRemote(final Note note, int confirmedUpload) {
        NoteApiCalls.saveLessonPlan(activity, teachPlanId, teachPlanVersion, confirmedUpload, note.getTitle(), note.getEditorData().getContent(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isLoading()) {
                    return;
                }

                if (tDataApiResponse.isSuccess()) {
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    TData<String> responseData = tDataApiResponse.data;
                    if (responseData.getResult() == 1) {
                        noteDao.updateNoteStatus(CreateNoteEditorFragment.this.note);
                        NoteDataManager.getInstance(context).uploadNoteByCid(CreateNoteEditorFragment.this.note.getCid(), null);
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("data", responseData.getData());
                        activity.setResult(Activity.RESULT_OK, dataIntent);
                        EventBus.getDefault().post(new NotesAndBooks(null, null));
                        if (endEditListener != null) {
                            endEditListener.onEndEdit();
                        } else {
                            activity.finish();
                        }
                    } else if (responseData.getResult() == 2) {
                        KeyboardUtils.hideSoftInput(titleView);
                        showUploadConflict(note, responseData.getMsg());
                    } else {
                        CxToast.makeText(activity, responseData.getErrorMsg()).show();
                    }
                } else if (tDataApiResponse.isError()) {
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    Throwable t = tDataApiResponse.throwable;
                    CxToast.makeText(activity, t.getMessage()).show();
                }
            }
        });
    }

    // ───────── UI helpers ─────────


    public final void openGroupSelector() {
        // Registers groupSelectListener on the shared selector before launching a single-choice
        // picker.
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchSingleChoiceTitled(activity, "小组");
    }

    /**
     * Done always routes to onAddNoteClick; setSaveButtonEnabled toggles whether the tap is
     * accepted.
     */
    public final void bindRightActionClick() {
        rightAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddNoteClick();
            }
        });
    }

    // ─────────────────────────────────────────────────────────────────────────
    // 编辑器 setLisenters
    // ─────────────────────────────────────────────────────────────────────────

    public final void bindEditorListener() {
        // Wires the editor callbacks; onDataLoaded is the hub that turns the editor's result code
        // into an exit, send, auto-save or draft save.
        editorFragment.setEditorCallback(new CommonHtmlEditorFragment.EditorCallback() {
            @Override
            public void onEditorReady() {
                // The pending attachment was already passed in the Bundle, so the note's stored
                // copy is cleared.
                note.setTempAttachment_str(null);
                note.setTempAttachment(null);
            }

            @Override
            public void onEditorClosed() {
                // Hands recordingFlag to the recorder as its upload permission when a recorder
                // exists.
                if (AudioRecordManager.peekInstance() != null) {
                    AudioRecordManager.setAllowUpload(recordingFlag);
                }
            }

            @Override
            public void onInsert(int attachmentType, String voiceId, String voiceStr) {
                onAttachmentTimeChange(attachmentType, voiceId, voiceStr);
            }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
                // Kept on the note so prepareTempAttachment can offer it again if the note is
                // reopened from storage.
                if (attachment != null)
                    note.setTempAttachment(attachment);
            }

            @Override
            public void onTextChanged2(String text) {}

            @Override
            public void onCancel() {
                // The editor's cancel opens the collection picker or info screen.
                openHeJiList();
            }

            @Override
            public void onSendStateChanged(boolean canSend) {
                // Posted through handler52 so the button change runs on that handler's thread.
                handler52.post(new Runnable() {
                    @Override
                    public void run() {
                        logMessage("-----isExistContent-----isContent==" + canSend);
                        setSaveButtonEnabled(canSend);
                    }
                });
            }

            // Result codes: 0 exit, 1 send, 2 auto-save without upload, 3 draft save with
            // RESULT_OK, 4 draft save that first drops an empty draft.
            @Override
            public void onDataLoaded(EditorData data, boolean isRecording, int result) {
                if (ImageLoader2.isActivityDestroyed(activity)) return;
                logMessage("-----setLisenters-----------------onSaveContent-----action==" + result);
                // Exit with null data is ignored.
                if (result == 0) {
                    if (data != null) {
                        confirmExit(data, isRecording);
                    }
                } else if (result == 1) {
                    // Sending clears any continue-recording choice.
                    pendingSaveDraft = false;
                    onClickOk(data, isRecording);
                } else if (result == 2) {
                    saveNoteInternal(data, false, true, isRecording);
                } else if (result == 3) {
                    note.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    saveRecordedEditor(data, false);
                } else if (result == 4) {
                    // With no data, or empty title and content and no recording, the draft row and
                    // the continue-recording choice are dropped before saving as draft.
                    if ((data == null || (TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getContent()))) && !isRecording) {
                        draftDao.markDeleted(note);
                        pendingSaveDraft = false;
                    }
                    note.setEditStatus(5);
                    saveRecordedEditor(data, isRecording);
                }
            }

            @Override
            public void onClear() {
                refreshEditorTitle();
            }

            // Leaves without saving. Empty content clears pendingSaveDraft; then cooperative notes
            // just finish, course notes delete draft and note, draft-born notes restore oldNote
            // into the current folder, and other notes may first move oldNote to a changed folder.
            @Override
            public void onModeChanged(boolean sendBtn, int type) {
                if (ImageLoader2.isActivityDestroyed(activity)) return;
                if (note.getEditorData() == null ||
                        (TextUtils.isEmpty(note.getEditorData().getTitle()) && TextUtils.isEmpty(note.getEditorData().getContent()))) {
                    pendingSaveDraft = false;
                }
                if (cooperateNote) {
                    activity.finish();
                    return;
                }
                if (fromClass) {
                    draftDao.markDeleted(note);
                    noteDao.deleteNote(note);
                    activity.finish();
                    return;
                }
                if (isNewNote) {
                    draftDao.markDeleted(note);
                    if (oldNote != null) {
                        oldNote.setIsNormalSave(0);
                        if (childNoteBook != null) {
                            oldNote.setNotebookCid(childNoteBook.getCid());
                        } else if (noteBook != null) {
                            oldNote.setNotebookCid(noteBook.getCid());
                        } else {
                            oldNote.setNotebookCid("");
                        }
                        draftDao.insert(oldNote);
                    }
                    activity.finish();
                    return;
                }
                // Compares the current target (child notebook, else folder, else empty for root)
                // with oldNote's notebook cid; e.g. moving from root to folder X compares empty
                // with X and triggers saving oldNote there with status 4, an upload and, without
                // showNoteDetail, a list event.
                String noteBookId = childNoteBook != null ? childNoteBook.getCid() : (noteBook != null && noteBook.getCid() != null ? noteBook.getCid() : "");
                String oldNoteBookId = (oldNote != null && oldNote.getNotebookCid() != null) ? oldNote.getNotebookCid() : "";
                if (type == 1 && (!TextUtils.isEmpty(note.getTitle()) || !TextUtils.isEmpty(note.getEditorData().getContent()))
                        && oldNote != null && !TextUtils.equals(oldNoteBookId, noteBookId)) {
                    oldNote.setEditStatus(4);
                    oldNote.setNotebookCid(noteBookId);
                    noteDao.saveNote(oldNote);
                    NoteDataManager.getInstance(activity).uploadNoteByCid(oldNote.getCid(), null);

                    if (!showNoteDetail) {
                        if (hejiNoteBook == null) {
                            NoteInfo noteInfo = convertToNoteInfo(oldNote);
                            if (!isEdit) {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo, true));
                            } else if (mode == CommonConstants.MODE_NOTE_LIST && isEdit) {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo, false));
                            }
                        } else {
                            NoteBookInfo noteBookInfo = convertToNoteBookInfo(hejiNoteBook);
                            EventBus.getDefault().post(new NoteBookHolder(noteBookInfo));
                        }
                    }
                }
                draftDao.markDeleted(note);
                activity.finish();
            }

            @Override
            public void onRecordStart() {
                // A new recording resets any pending send or cancel and enables the button.
                recordState = 0;
                logMessage("-----onNoWifiCancel-----isChange==" + true);
                setSaveButtonEnabled(true);
            }

            @Override
            public boolean canLeave() {
                return allowBackPress();
            }

            @Override
            public void onFinishEditing() {
                // Shows the create dialog that showNoteCreateMenu deferred while the keyboard was
                // up.
                if (createDialogShown)
                    expandNoteCreateDialog();
            }

            @Override
            public void onRecordStop() {
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                logMessage("-----onChangeButtonStatus-----isChange==" + hasFocus);
                setSaveButtonEnabled(hasFocus);
            }

            @Override
            public void onUploadAttachment(UploadAttachment uploadAttachment) {
                // Called when a recording is ready. The voice upload is queued 500 ms later unless
                // the captured state was 2.
                final int state = recordState;
                handler52.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The state is taken before this method resets recordState, so the check
                        // sees the cancel that deferred the save.
                        if (state != 2)
                            VoiceUploadManager.getInstance(context).enqueueVoiceUpload(uploadAttachment);
                    }
                }, 500);

                note.setTempAttachment_str(null);
                note.setTempAttachment(null);

                // State 1 repeats the send request to the editor, state 2 sets RESULT_OK and asks
                // the editor for action 3; both reset recordState to 0, and state 0 does nothing
                // more.
                if (recordState == 1) {
                    if (cooperateNote) {
                        if (editorFragment != null) {
                            editorFragment.requestAttachAction(1, true);
                        }
                        recordState = 0;
                        return;
                    }
                    if (editorFragment != null) {
                        editorFragment.requestAttachAction(1, isNewNote);
                    }
                    recordState = 0;
                } else if (recordState == 2) {
                    // 点击录音取消之后直接返回
                    activity.setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.onAttachTypeSelected(3);
                    }
                    recordState = 0;
                }
            }
        });
    }

    /**
     * The Done state is color plus clickability: blue and clickable when enabled, grey and
     * unclickable otherwise.
     */
    public void setSaveButtonEnabled(boolean enabled) {
        logMessage("-----changeButtonStatus----isChange===" + enabled);
        if (enabled) {
            rightAction2.setTextColor(0xFF0099FF);
            rightAction2.setClickable(true);
        } else {
            rightAction2.setTextColor(0xFFB3B3B3);
            rightAction2.setClickable(false);
        }
    }

    /**
     * Posts uuid, account puid, courseId, title and prepared content to the teach-plan endpoint.
     * Result 1 marks and uploads the local note and returns the server data; other results toast
     * the error; a null body is ignored.
     */
    public final void publishForTeachPlanAlt(Note note) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", note.getCid());
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("courseId", courseId);
        params.put("title", note.getTitle());
        params.put("content", note.getEditorData().getContent());

        String url = ApiUrls.publishForTeachPlanUrl();

        NoteApiCalls.postForm(activity, url, params, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> tDataApiResponse) {
                if (tDataApiResponse.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    logMessage("-----publishForTeachPlan---==true");
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    TData<String> responseData = tDataApiResponse.data;
                    if (responseData == null) {
                        return;
                    }
                    if (responseData.getResult() == 1) {
                        noteDao.updateNoteStatus(CreateNoteEditorFragment.this.note);
                        NoteDataManager.getInstance(context).uploadNoteByCid(CreateNoteEditorFragment.this.note.getCid(), null);
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("data", responseData.getData());
                        activity.setResult(Activity.RESULT_OK, dataIntent);
                        if (endEditListener != null) {
                            endEditListener.onEndEdit();
                        } else {
                            activity.finish();
                        }
                    } else {
                        CxToast.makeText(activity, responseData.getErrorMsg()).show();
                    }
                } else if (tDataApiResponse.isError()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) return;
                    logMessage("-----publishForTeachPlan---==true");
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, tDataApiResponse.throwable != null ? tDataApiResponse.throwable.getMessage() : "发表失败").show();
                }
            }
        });
    }

    /**
     * An open choice starts the collection list for a result with the current collection and
     * folder preset, in single-choice mode; a locked choice opens the info screen only when a
     * collection is set.
     */
    public final void openHeJiList() {
        if (canChangeHeji) {
            Bundle bundle = new Bundle();
            if (hejiNoteBook != null) {
                bundle.putParcelable("hejiNoteBook", hejiNoteBook);
            }
            bundle.putParcelable("pNoteBook", noteBook);
            bundle.putBoolean("choiceModel", true);
            bundle.putBoolean("onlyCanSelectOne", true);

            FragmentLauncher.startFragmentForResultFromFragment(this, NoteHeJiListFragment.class, bundle, REQUEST_HEJI_LIST);
        } else {
            if (hejiNoteBook != null) {
                Intent intent = new Intent(getContext(), NoteHeJiInfoActivity.class);
                intent.putExtra("noteBook", hejiNoteBook);
                startActivityForResult(intent, REQUEST_HEJI_INFO);
            }
        }
    }

    /**
     * Field-by-field copy for list events, with the current account as creator and this fragment's
     * noteBook, not the argument's own parent, set as parent.
     */
    public final NoteBookInfo convertToNoteBookInfo(NoteBook noteBook) {
        NoteBookInfo noteBookInfo = new NoteBookInfo();
        noteBookInfo.setCid(noteBook.getCid());
        noteBookInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        noteBookInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteBookInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        noteBookInfo.setAuthorName(noteBook.getAuthorName());
        noteBookInfo.setCategory(noteBook.getCategory());
        noteBookInfo.setCircleGroupIds(noteBook.getCircleGroupIds());
        noteBookInfo.setDeptIds(noteBook.getDeptIds());
        noteBookInfo.setFriendsGroupIds(noteBook.getFriendsGroupIds());
        noteBookInfo.setDeleted(noteBook.getDeleted());
        noteBookInfo.setCanSync(noteBook.getCanSync());
        noteBookInfo.setDisplayable(noteBook.getDisplayable());
        noteBookInfo.setCreateTime(noteBook.getCreateTime());
        noteBookInfo.setUpdateTime(noteBook.getUpdateTime());
        noteBookInfo.setEditStatus(noteBook.getEditStatus());
        noteBookInfo.setGroupInfos(noteBook.getGroupInfos());
        noteBookInfo.setIntroduce(noteBook.getIntroduce());
        noteBookInfo.setLogo(noteBook.getLogo());
        noteBookInfo.setPcid(noteBook.getPcid());
        noteBookInfo.setName(noteBook.getName());
        noteBookInfo.setOpenedState(noteBook.getOpenedState());
        noteBookInfo.setTag(noteBook.getTag());
        noteBookInfo.setSort(noteBook.getSort());
        noteBookInfo.setVersion(noteBook.getVersion());
        noteBookInfo.setTop(noteBook.getTop());
        noteBookInfo.setParent(this.noteBook);
        return noteBookInfo;
    }

    /**
     * Images and plain text are parsed from the note content, and the creator is the current
     * account. Folder name and openness come from the child notebook inside a collection, else the
     * folder, else the root with state 0.
     */
    public final NoteInfo convertToNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        noteInfo.setImgs(contentItems.getNoteImages());
        noteInfo.setContent(contentItems.getTxtContentText());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        if (hejiNoteBook != null) {
            if (childNoteBook != null) {
                noteInfo.setOpenedState(childNoteBook.getOpenedState());
                noteInfo.setNotebookName(childNoteBook.getName());
            } else {
                if (noteBook == null) {
                    noteInfo.setOpenedState(0);
                    noteInfo.setNotebookName("根目录");
                } else {
                    noteInfo.setOpenedState(noteBook.getOpenedState());
                    noteInfo.setNotebookName(noteBook.getName());
                }
            }
        } else {
            if (noteBook == null) {
                noteInfo.setOpenedState(0);
                noteInfo.setNotebookName("根目录");
            } else {
                noteInfo.setOpenedState(noteBook.getOpenedState());
                noteInfo.setNotebookName(noteBook.getName());
            }
        }

        // Read count is raised to at least 1, e.g. 0 becomes 1.
        if (noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());

        // Only new notes get fixed permissions: note delete off; reply delete, add and top on;
        // reply update off.
        if (!isEdit) {
            UserAuth userAuth = new UserAuth();
            OperationAuth operationAuth = new OperationAuth();
            operationAuth.setDelete(0);
            userAuth.setOperationAuth(operationAuth);
            ReplyAuth replyAuth = new ReplyAuth();
            replyAuth.setDelete(1);
            replyAuth.setAdd(1);
            replyAuth.setTopSet(1);
            replyAuth.setUpdate(0);
            userAuth.setReplyAuth(replyAuth);
            noteInfo.setUserAuth(userAuth);
        }
        return noteInfo;
    }

    // ───────── View/Data helpers ─────────

    public final void readArguments() {
        // Missing keys fall back to the defaults given here. A noteBook with cid -1 or empty
        // becomes null, so the root is represented by null throughout. Teach-plan and lesson-plan
        // modes set fromClass, and without a passed note, noteId is tried in the note table then
        // the draft table.
        Bundle args = getArguments();
        if (args != null) {
            String holderId = args.getString(HOLDER_ID_KEY);
            if (!TextUtils.isEmpty(holderId)) {
                DataHolder holder = DataHolder.findById(holderId, Note.class);
                if (holder != null) note = (Note) holder.take();
            }
            noteBook = args.getParcelable("noteBook");
            // Normalizes the root so later null checks on noteBook mean root.
            if (noteBook != null && (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid()))) {
                noteBook = null;
            }
            title = args.getString("title");
            extension = args.getString("extension");
            mode = args.getInt(CommonConstants.KEY_MODE);
            folder = args.getParcelable("folder");
            isSaveDraft = args.getBoolean("isSaveDraft", false);
            showSaveDraftPrompt = args.getBoolean("isShowSaveDraftPmt", true);
            needReturnData = args.getBoolean("needReturnData", false);
            syncUrl = args.getString("noteSyncUrl");
            content = args.getString("content", null);
            ocrText = args.getString("ocr_text", null);
            pageMark = args.getParcelable("pageMark");
            cBook = args.getParcelable("cBook");
            canChangeHeji = args.getBoolean("canChangeHeji", true);
            sort = args.getDouble("hejiSort");
            otherData = args.getString("other", null);
            readNoteDraft = args.getBoolean("isReadNoteDraft", false);
            relateId = args.getString("releateId", "");
            lastRelateId = relateId;
            showNoteDetail = args.getBoolean("showNoteDetail", false);
            attachmentList = args.getParcelableArrayList("listAttachment");
            pictureList = args.getParcelableArrayList("pictureList");
            canChangeFolder = args.getBoolean("canChangeFolder", true);
            courseId = args.getString("courseId", "");
            role = args.getInt("role");
            isMirror = args.getInt("isMirror");
            classId = args.getString("classId", "");
            teachPlanId = args.getString("teachPlanId");
            teachPlanVersion = args.getString("teachPlanVersion");
            if (mode == CommonConstants.MODE_TEACH_PLAN || mode == CommonConstants.MODE_LESSON_PLAN) {
                fromClass = true;
            }
            editorName = args.getString("editorName");
            classTime = args.getString("classtime");

            toolList = args.getIntArray("list_tools");

            focusPosition = args.getString("focusPosition");
            resourcesType = args.getInt("resourcesType");
            resourcesId = args.getString("resourcesId");
            action = args.getString("action");

            fromFloatView = args.getBoolean("isFromFloatView", false);
            templateType = args.getString("templateType");
            noteId = args.getString("noteId");
            canRecord = args.getBoolean("canRecord", true);
            showRecord = args.getBoolean("showRecord", true);
            cooperateNote = args.getBoolean("isCooperateNote", false);
            // The draft lookup runs only when the note table has no row for this cid.
            if (note == null && !TextUtils.isEmpty(noteId)) {
                note = SqliteNoteDao.getInstance(context).getNote(noteId);
                if (note == null) {
                    note = NoteDraftDao.getInstance(activity).getActiveDraftByCid(noteId);
                }
            }
        }
        initTitle();
    }

    /**
     * Note-list mode opens the create menu from the title, others open the notebook selector. When
     * the folder is locked, the arrow is removed and taps are ignored.
     */
    public final void bindTitleClick(boolean refreshIfEmpty) {
        if (mode == CommonConstants.MODE_NOTE_LIST) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteCreateMenu(v);
                }
            });
        } else {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNote();
                }
            });
        }

        if (!canChangeFolder) {
            if (noteBook != null && noteBook.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
            } else
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
            titleView.setCompoundDrawablePadding(12);
            titleView.setClickable(false);
        } else {
            // Notebooks load on a batch job; a root entry is prepended when any exist. With
            // results the title becomes tappable with an arrow; with none, the data is synced once
            // when refreshIfEmpty is true and the title stays unclickable.
            if (searchTask != null && !searchTask.isCanceled()) {
                searchTask.cancel();
            }
            searchTask = JobFactory.createBatchJob()
                    .submit(new BackgroundWork<ArrayList<NoteBook>>() {
                        @Override
                        public ArrayList<NoteBook> doInBackground() {
                            ArrayList<NoteBook> result = new ArrayList<>(notebookDao.getAllBooks());
                            if (!result.isEmpty()) {
                                NoteBook nb = new NoteBook();
                                nb.setCid("");
                                nb.setOpenedState(-1);
                                nb.setName(getString(R.string.comment_root_folder));
                                result.add(0, nb);
                            }
                            return result;
                        }
                    });

            searchTask.enqueueWithLifecycle(this, new TaskCallback<ArrayList<NoteBook>>() {
                @Override
                public void onComplete(ArrayList<NoteBook> noteBooks) {
                    if (ImageLoader2.isActivityDestroyed(context)) return;
                    if (noteBooks != null && noteBooks.size() > 0) {
                        titleView.setClickable(true);
                        if (noteBook != null && noteBook.getOpenedState() > 0) {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                        } else
                            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                        titleView.setCompoundDrawablePadding(12);
                        // Fires the cover guide's dismiss notification once the title is usable.
                        CoverGuideManager.getInstance().notifyCoverDismissed();
                    } else {
                        if (refreshIfEmpty) {
                            refreshNoteBookList();
                        }
                        titleView.setClickable(false);
                    }
                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Opens the notebook selector with an empty cid.
     */
    public final void shareNote() {
        NoteNavigator.openNoteBookSelectorWithCid(activity, this, "");
    }

    /**
     * An editor name wins: lesson-plan mode shows a fixed label, other modes the name with a
     * folder icon for category 1 notes. Without a name, the folder path decides the title.
     */
    public final void initTitle() {
        if (!TextUtils.isEmpty(editorName)) {
            if (mode == CommonConstants.MODE_LESSON_PLAN) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
                if (note != null && note.getCategory() == 1) {
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
                    } else
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
                    titleView.setCompoundDrawablePadding(12);
                }
            }
        } else {
            initTitleFromNotebook(title);
        }
    }

    @Override
    public void onCoverShown() {}

    /**
     * With no explicit title, the folder is looked up from the note's notebook cid. A category 6
     * notebook is treated as the child: its parent becomes the collection, the collection's parent
     * the folder (null without pcid), and folder changes are locked.
     */
    public final void initTitleFromNotebook(String title) {
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                noteBook = notebookDao.getByLocalId(note.getNotebookCid());
            }
            if (noteBook != null && noteBook.getCategory() == 6) {
                childNoteBook = noteBook;
                if (!TextUtils.isEmpty(noteBook.getPcid())) {
                    hejiNoteBook = notebookDao.getByLocalId(noteBook.getPcid());
                }
                if (hejiNoteBook != null) {
                    canChangeFolder = false;
                    String pcid = hejiNoteBook.getPcid();
                    if (TextUtils.isEmpty(pcid)) {
                        noteBook = null;
                    } else {
                        noteBook = notebookDao.getByLocalId(pcid);
                    }
                }
            }

            titleView.setTextColor(0xff333333);
            refreshFolderTitle();
        } else {
            titleView.setText(title);
        }
        bindTitleClick(true);
    }

    /**
     * Root shows the root label, otherwise the folder name.
     */
    public final void refreshFolderTitle() {
        if (noteBook == null) {
            titleView.setText(getString(R.string.comment_root_folder));
        } else {
            titleView.setText(noteBook.getName());
        }
    }

    /**
     * After a full sync, rebinds the title with refreshIfEmpty false, so an empty result cannot
     * start another sync.
     */
    public final void refreshNoteBookList() {
        NoteDataManager.getInstance(context).syncAll(new TaskCallback() {
            @Override
            public void onComplete(Object object) {
                bindTitleClick(false);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Prepares a MediaPlayer only to read the duration, converted from milliseconds to whole
     * seconds by integer division (65400 ms gives 65). An IO failure leaves 0, and the player is
     * released in every case.
     */
    public final long getAudioDuration(File file) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        long duration = 0;
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    // lifecycle
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Focus hint read from arguments and passed unchanged into the editor Bundle.
     */
    public String focusPosition;
}
