/*
 * Hosts an HTML editor child fragment for writing a new note or editing an existing or cooperative
 * one. It turns the editor's save, exit and recording events into local draft or note writes,
 * followed by upload and publishing. Setup runs in a fixed order: onCreateView binds the toolbar
 * views, then onActivityCreated reads the arguments (the title code needs those views), resolves
 * the Note from a DataHolder, the note tables, a newer draft or a fresh UUID, and builds the
 * editor's argument Bundle. Editor actions come back through onFullSave, and saving funnels into
 * saveNote, which writes on a background job and then calls uploadNoteByCid, with onCommitResult
 * adding a second publish request for teach plans, lesson plans and common logs. State shared
 * across these paths lives in fields such as editingNote, oldNote, recordAction and pauseTime,
 * plus two static ids.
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
import com.elnoren.libhtmleditor.ui.NewCommonHtmlEditorFragment;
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
import com.elnoren.mobile.group.TopicImage;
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
import com.elnoren.record.manager.RecordManager;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import com.elnoren.mobile.attachment.AttachmentHelper;
import app.event2.CidPayload;
import app.event2.NewNoteInfo;
import app.event2.NoteBookHolder;
import app.event2.NoteFetchResult;
import app.event2.PublishFlag;
import com.elnoren.record.manager.AudioRecordManager;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.event2.NotesAndBooks;
import app.reminder.RemindHelper;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host's back-press handler, as the listener for the first-use cover guide closing,
 * and as the click listener of the cover view. The editor's data is bound into the single
 * editingNote field before every save. Any path that replaces that field therefore changes what
 * the next save writes. Two such paths are the draft restore in onActivityCreated and the
 * empty-content case in saveNoteData that falls back to oldNote.
 */
@NBSInstrumented
public class CreateCooperateNoteEditorFragment extends BaseFragment2 implements BackPressHandler,
        CoverGuideManager.CoverDismissListener, View.OnClickListener {

    /**
     * Argument key whose value is a DataHolder id rather than the Note itself. readArguments
     * resolves it with DataHolder.get(holderId, Note.class) and takes the held object as
     * editingNote; an absent or empty id leaves editingNote null, so the noteId fallback or the
     * new-note path applies instead.
     */
    public static final String NOTE_HOLDER_ID_KEY = "_note_holder_id";
    /**
     * Request code for the single-choice list fragment opened by openHejiChooser; onActivityResult
     * reads the hejiNoteBook and childNoteBook extras back under this code.
     */
    public static final int REQUEST_CODE_HEJI_LIST = 588;
    /**
     * Request code for the info screen opened by openHejiChooser when the choice can't be changed;
     * its result only replaces hejiNoteBook when one is returned.
     */
    public static final int REQUEST_CODE_HEJI_INFO = 589;
    /**
     * Request code for the cooperation member screen; in onActivityResult its "cooperate" extra
     * switches the editor's cooperate mode on or off, but only when it differs from the current
     * flag.
     */
    public static final int REQUEST_ADD_MEMBER = 65299;

    /**
     * Static, so it is one value for every instance in the process. onActivityCreated sets it to
     * the resolved note's cid, and onDestroy, clearDraft and publishNoteEdit set it back to null.
     */
    public static String currentNoteCid;
    /**
     * Set in readArguments from the "releateId" argument (spelled that way in the Bundle). It is
     * cleared in the same places as currentNoteCid.
     */
    public static String currentRelationId;

    /**
     * URL that publishForCommonLog posts its JSON body to; it comes straight from the
     * "noteSyncUrl" argument and is not checked for null here.
     */
    public String noteSyncUrl;
    public String otherData;
    public String classId;
    public String initContent;
    /**
     * Passed back to the caller only by finishWithResult, and only when needReturnData is true and
     * the value is non-null; cBook below follows the same rule.
     */
    public PageMark pageMark;
    public CBook cBook;
    /**
     * Read from the "releateId" argument, default "". When isReadNoteDraft is set it selects which
     * drafts onActivityCreated may resume, and it is stamped onto a new note. A sync save in
     * saveNote resets the target's relation id to "".
     */
    public String relationId;
    /**
     * Set true by readArguments when noteType is TEACH_PLAN or LESSON_PLAN. It blocks done while
     * recording, skips the notebook history write in saveNote, suppresses onSetupComplete and
     * routes exit through onExitRequested's first branch.
     */
    public boolean isTeachPlan;//是否是教案
    public String editorName;
    public boolean isReadNoteDraft;
    /**
     * Tool ids handed to the editor as "list_tools"; onActivityCreated replaces a null or empty
     * array with a default set before creating the editor.
     */
    public int[] toolList;//定制工具栏
    public String focusPosition;
    public View loadingView;
    public CToolbar toolbar;
    public TextView tvLoading;
    public ActionView leftAction;
    /**
     * The toolbar's first right action. bindViews hides it, and a click runs refreshEditorTitle,
     * which pulls the editor's current data and then opens the member selector.
     */
    public ActionView cooperateAction;
    public View coverView;
    /**
     * The toolbar's second right action, used as the done button. setSaveButtonEnabled recolors it
     * and toggles clickability. collapseFolderPicker relabels it while the folder dialog is up,
     * and the dialog's dismiss listener restores the label and saved color.
     */
    public ActionView doneAction;
    public TextView tvCoverTitle3;
    public AppCompatTextView titleView;
    public TextView tvCoverTitle4;
    /**
     * Class folder parcel from the "folder" argument. Its aid becomes the editor's "folderId" (0
     * when absent) and, as a string, the folder id in publishToClass, where its share type is also
     * used (1 when there is no folder).
     */
    public ClassPPT classFolder;
    public String teachPlanId;
    /**
     * Cancelled before any sync save, in saveWithTimer and in onDestroy, so a scheduled task on it
     * can't run after those points.
     */
    public Timer saveTimer;
    /**
     * Sent with teachPlanId to saveLessonPlan in publishCoverUpdate; both come from arguments and
     * are passed through unchecked.
     */
    public String teachPlanVersion;
    /**
     * Holds the done button's text color captured by collapseFolderPicker before it turns the
     * button blue; the folder dialog's dismiss listener writes it back.
     */
    public int savedDoneTextColor;//完成按钮原来的文字颜色
    /**
     * Copied onto the note with resourcesId in onActivityCreated only when greater than 0; getInt
     * returns 0 when the argument is absent, so no resource is attached by default.
     */
    public int resourcesType;
    public String resourcesId;
    public String noteAction;
    public String courseId;
    public int role;
    /**
     * Note id from arguments. When no holder supplied a note, readArguments loads it from the note
     * table and then from the drafts. For a new note it becomes the cid in the float-view or
     * new-cooperative-note cases.
     */
    public String noteId;
    public int isMirror;
    public String extension;
    public String templateType;
    /**
     * When set, every success path calls onEndEdit instead of finishing the activity, leaving the
     * host to decide what ends; setResult is still called first where the path sets one.
     */
    public OnEndEditListener onEndEditListener;
    public String classTime;
    public String ocrText;
    /**
     * Handle of the notebook-listing job started by bindTitleClick. A new call cancels the
     * previous job if it is still live, so only the latest listing updates the title.
     */
    public BackgroundTaskHandle noteBookTask;
    public View editLayout;
    /**
     * The collection-like notebook the note belongs to. It is chosen through
     * REQUEST_CODE_HEJI_LIST or discovered by initTitleFromArg as the parent of a category 6
     * notebook. While it is set, canChangeFolder is turned off and noteBook points at its parent.
     */
    public NoteBook hejiNoteBook;
    public NewCommonHtmlEditorFragment editorFragment;
    /**
     * Child notebook inside hejiNoteBook; when non-null it wins over noteBook as the note's
     * notebook cid in saveNote and as the notebook in createReminds and convertNoteInfo.
     */
    public NoteBook childNoteBook;
    /**
     * The note every save writes. Editor data is bound into it by NoteEditorDataBinder before
     * saves, and its edit status is rewritten at several points, so read the status right before
     * use rather than caching it.
     */
    public Note editingNote;
    public SqliteNoteDao noteDao;
    /**
     * Sort value written onto the note by every saveNote call. It starts from the "hejiSort"
     * argument (0.0 when absent) and becomes the child notebook's max sort plus 1 after a
     * collection choice.
     */
    public double hejiSort;
    public NoteDraftDao draftDao;
    /**
     * Passed to the editor under the key "isEdit"; it comes from the "editMode" argument and is
     * separate from the isEdit field, which this fragment derives itself.
     */
    public boolean editMode;
    public Context context;
    /**
     * Whether cooperation is on; read from arguments, passed to the editor, and toggled by the
     * member screen result. It also decides whether onSelectionChanged marks the draft deleted.
     */
    public boolean cooperate;
    /**
     * CommonConstants type from arguments (0 when absent). It selects the publish path in
     * onCommitResult, the title-click behavior in bindTitleClick and which type is passed to the
     * editor.
     */
    public int noteType;
    /**
     * Defaults to the logged-in account's puid when the argument is missing; sent to the member
     * selector and the editor.
     */
    public String createrPuid;
    public String cooperatePuids;//合作人的puid
    /**
     * 创建的笔记存放在哪个笔记本里，为null时是根目录
     */
    public NoteBook noteBook;
    /**
     * Notebook table access. It is set in onActivityCreated before readArguments, because
     * initTitleFromArg and bindTitleClick read through it during that call.
     */
    public NoteBookDao noteBookDao;
    public NoteCreateDialog noteCreateDialog;
    /**
     * 编辑已有的笔记时候，原本的内容
     */
    public Note oldNote;
    /**
     * Tracing instrumentation handle; not read by the shown methods.
     */
    public NBSTraceUnit nbsTraceUnit;
    /**
     * Derived in onActivityCreated, not read from arguments. It is true when a note arrived for
     * editing, and on the float-view path it is overwritten with canPublishWhileRecording. It
     * picks edit status 1 versus 3 in saveNote and the edit branch of onExitRequested.
     */
    public boolean isEdit;//是否为编辑模式
    /**
     * Exit popup for new notes when both save-draft flags are on. It is created lazily and reused,
     * and onPause and onDestroy dismiss it if showing.
     */
    public CreateNoteMenuPopup saveDraftPopup;
    /**
     * Exit popup for edited notes, handled the same way as saveDraftPopup.
     */
    public CreateNoteMenuPopup editPopup;
    /**
     * From "isSaveDraft" (default false). In onExitRequested for a new note it decides whether
     * leaving keeps the draft (true) or discards it (false).
     */
    public boolean isSaveDraft;
    /**
     * From "isShowSaveDraftPmt" (default true). When false, onExitRequested acts on isSaveDraft
     * silently instead of showing saveDraftPopup.
     */
    public boolean isShowSaveDraftPmt;
    public String noteTitle = "";
    public String titleData = "";
    /**
     * Cleared when a collection is chosen or found; bindTitleClick and onActivityResult then drop
     * the dropdown arrow and make the title unclickable.
     */
    public boolean canChangeFolder = true;//是否能转移到其他文件夹
    /**
     * Set by onClickOk (1) and onRecordSave (2) while recording. It stays set until
     * onUploadAttachment or onDraftSaved resets it to 0.
     */
    public int recordAction = 0;//1：点击完成时正在录音 2：保存时正在录音
    /**
     * When true, finishWithResult returns the note and its cid as result extras; otherwise it only
     * sets RESULT_OK.
     */
    public boolean needReturnData = false;
    public boolean deleteFilesOnBack = true;
    /**
     * Shows the loading view on sync saves, makes saveNote wait for onCommitResult unless noteType
     * is COURSE_CLASS, and opens ShowNoteActivity after success.
     */
    public boolean showNoteDetail = false;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the fragment; the delayed tasks below rely on that for touching views.
     */
    public Handler handler = new Handler();
    /**
     * Set in onPause and reset to 0 in onResume. saveNoteData drops saves that arrive more than 35
     * seconds after a pause that has not been followed by a resume.
     */
    public long pauseTime = 0L;//退出编辑界面的时间
    /**
     * True while showFolderPicker's dialog is up; the editor's onClear callback checks it before
     * calling collapseFolderPicker.
     */
    public boolean isFolderPickerShowing = false;
    /**
     * Picture list from arguments or a new intent, forwarded to the editor as "pictureList";
     * attachmentList below is forwarded the same way as "listAttachment".
     */
    public ArrayList<ForwardPictureInfo> pictureList = null;
    public ArrayList<Attachment> attachmentList = null;
    public boolean isDoneClicked = false;
    /**
     * From "isFromFloatView". When true, prepareTempAttachment returns null and onActivityCreated
     * takes canPublishWhileRecording (and isEdit) from the audio or float manager.
     */
    public boolean isFromFloatView = false;
    /**
     * 是否能录音
     */
    public boolean canRecord = true;
    /**
     * 正在录音，是否能发布
     */
    public boolean canPublishWhileRecording = true;
    /**
     * Defaults to true. When true, done requests always pass true as requestSave's second argument
     * instead of isFromDraft, noteId can become the cid of a new note, and the editor receives
     * "isMyNote" false if the current user isn't the note's owner.
     */
    public boolean isCooperateNoteNew = true;
    /**
     * From "canChangeHeji" (default true); openHejiChooser opens the chooser list when true and
     * only the info screen otherwise.
     */
    public boolean canChangeHeji = true;
    /**
     * Toolbar listener that handles only the left action; the done and cooperate actions get their
     * own listeners in bindClickListeners.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == CreateCooperateNoteEditorFragment.this.toolbar.getLeftAction()) {
                // The toolbar's back button takes the same route as the system back key, so it
                // also ends up in the editor's action 0.
                onBackPressed();
            }
        }
    };
    /**
     * True when the note being edited is a draft: status 5 on arrival, a newer draft found, or a
     * relation draft resumed. It picks edit status 1 or 3 in saveNote and decides how discards
     * restore or delete drafts.
     */
    public boolean isFromDraft = false;
    /**
     * Callback for the group picker. Both entry points open topic creation for the first group,
     * set edit status 5 on the note and finish the activity. Only onSelectionComplete checks that
     * the list is non-empty.
     */
    public GroupSelector.GroupSelectorCallback groupSelectorCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            Group group = groups.get(0);
            NoteNavigator.createTopic(activity, CreateCooperateNoteEditorFragment.this, group);
            editingNote.setEditStatus(5);
            activity.finish();
        }

        @Override
        public void onSelectionComplete(List<Group> groups, List<Topic> topics, List<TopicFolder> folders,
                                        List<Group> otherGroups) {
            if (groups != null && groups.size() > 0) {
                Group group = groups.get(0);
                NoteNavigator.createTopic(activity, CreateCooperateNoteEditorFragment.this, group);
                editingNote.setEditStatus(5);
                activity.finish();
            }
        }
    };

    /**
     * Empty hook run when the editor reports its own back press; it is public and not final, so a
     * subclass can supply behavior.
     */
    public void onEditorExit() {
    }

    /**
     * Save path for leaving with a draft. While recording it only sets recordAction to 2 and posts
     * PublishFlag(false), leaving the save to onUploadAttachment once the voice upload callback
     * arrives. Otherwise it saves with sync false and isAutoSave false, so saveNote writes to the
     * draft table and then ends the screen.
     */
    public final void onRecordSave(EditorData editorData, boolean isRecording) {
        if (isRecording) {
            recordAction = 2;
            EventBus.getDefault().post(new PublishFlag(false));
        } else {
            saveWithTimer(editorData, false, isRecording);
        }
    }

    /**
     * 编辑器保存按钮事件
     */
    public void onClickOk(EditorData editorData, boolean isRecording) {
        // Recording on a teach plan is refused and the button is re-enabled for another try. For
        // other notes, recordAction 1 and PublishFlag(true) defer the publish until
        // onUploadAttachment, which sends action 1 back to the editor.
        if (isRecording) {
            if (isTeachPlan) {
                CxToast.makeText(activity, "正在录音...").show();
                logDebug("-----onClickOk-----isRecoding==true");
                setSaveButtonEnabled(true);
                return;
            }
            recordAction = 1;
            EventBus.getDefault().post(new PublishFlag(true));
        } else {
            // Teach plans must not publish while a voice or video attachment lacks its uploaded
            // id; the check runs only here, before the sync save starts.
            if (isTeachPlan && hasUnfinishedAttachments(editorData)) {
                CxToast.makeText(activity, "有附件未完成上传").show();
                logDebug("-----onClickOk-----isRecoding==false");
                setSaveButtonEnabled(true);
                return;
            }
            // sync true makes saveNote write the note table, convert edit status 5 to 1 or 3, and
            // then upload.
            saveWithTimer(editorData, true, isRecording);
        }
    }

    /**
     * Runs when the cover guide reports it has closed. On the first create-note visit (status 0)
     * it shows this screen's own cover with the current title, and after 350 ms hides the soft
     * keyboard if the activity still exists. Otherwise it keeps the cover hidden.
     */
    @Override
    public void onCoverDismissed() {
        if (CoverGuideManager.getInstance().getFirstCreateNoteCoverStatus(activity) == 0) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 350L);
            coverView.setVisibility(View.VISIBLE);
            tvCoverTitle3.setVisibility(View.GONE);
            tvCoverTitle4.setText(titleView.getText());
            // Only teach and lesson plans get the dropdown icon on the cover title; a public
            // notebook (opened state above 0) swaps in the public icon.
            if (noteType == CommonConstants.TEACH_PLAN || noteType == CommonConstants.LESSON_PLAN) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    tvCoverTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                            R.drawable.blue_ic_down, 0);
                } else {
                    tvCoverTitle4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                            R.drawable.blue_ic_down, 0);
                }
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    public boolean isSaveEnabled() {
        return true;
    }

    /**
     * Re-reads content, OCR text, extra data and lists from a new intent, overwriting the fields
     * only when the intent has extras. It then forwards the intent to the editor, if one exists,
     * so the editor can apply it.
     */
    public void readIntentExtras(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                initContent = bundle.getString("content", null);
                ocrText = bundle.getString("ocr_text", null);
                otherData = bundle.getString("other", null);
                attachmentList = bundle.getParcelableArrayList("listAttachment");
                pictureList = bundle.getParcelableArrayList("pictureList");
                if (editorFragment != null) {
                    editorFragment.handleNewIntent(data);
                }
            }
        }
    }

    /**
     * Second publish step for common logs, run from onCommitResult after the note commit succeeds.
     * It posts a text/plain JSON body of the form {"mark":2 for edit or 1 for new,"note":{nId,
     * uId, nTitle, uName, createdTime, modifyTime}} to noteSyncUrl and ends the screen only when
     * the server's result is 1.
     */
    public final void publishForCommonLog() {
        List<BasicNameValuePair> jsonMap = new ArrayList<>();
        JsonObject jsonObject = new JsonObject();
        if (isEdit) {
            jsonObject.addProperty("mark", 2);
        } else {
            jsonObject.addProperty("mark", 1);
        }
        JsonObject noteJson = new JsonObject();
        noteJson.addProperty("nId", editingNote.getCid());
        noteJson.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        noteJson.addProperty("nTitle", editingNote.getTitle());
        noteJson.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        noteJson.addProperty("createdTime", editingNote.getCreateTime());
        noteJson.addProperty("modifyTime", editingNote.getUpdateTime());
        jsonObject.add("note", noteJson);
        jsonMap.add(new BasicNameValuePair("json", jsonObject.toString()));
        loadingView.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonObject.toString());
        NoteApiCalls.uploadBody(this, noteSyncUrl, body, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> dataResource2) {
                if (dataResource2.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    logDebug("-----publishForCommonLog---==true");
                    loadingView.setVisibility(View.GONE);
                    setSaveButtonEnabled(true);
                    TData<String> data = dataResource2.data;
                    // A success with no body hides loading and re-enables the button but neither
                    // ends the screen nor shows a message.
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() != 1) {
                        CxToast.makeText(activity, data.getErrorMsg()).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("cid", editingNote.getCid());
                    activity.setResult(Activity.RESULT_OK, intent);
                    if (onEndEditListener != null) {
                        onEndEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                } else if (dataResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setSaveButtonEnabled(true);
                    Throwable throwable = dataResource2.throwable;
                    String message = throwable != null ? throwable.getMessage() : "发表失败";
                    CxToast.makeText(activity, message).show();
                }
            }
        });
    }

    /**
     * Second publish step for lesson plans. A retrying background job rewrites the content's
     * images through prepareHtmlImages and stores the returned HTML back on the note. Editing then
     * calls publishCoverUpdate with 0, and a new plan goes to publishToClass. An empty HTML result
     * is treated as failure.
     */
    public final void publishLessonPlan() {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Note>() {
            @Override
            public Note doInBackground() {
                String html = CommonHtmlEditorManager.getInstance(context)
                        .prepareHtmlImages(editingNote.getEditorData().getContent());
                if (StringUtils3.isEmpty(html)) {
                    return null;
                }
                editingNote.getEditorData().setContent(html);
                return editingNote;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (note != null) {
                    if (isEdit) {
                        publishCoverUpdate(note, 0);
                    } else {
                        publishToClass(note);
                    }
                } else {
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, "发表失败请稍后再试").show();
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                setSaveButtonEnabled(true);
                CxToast.makeText(activity, "发表失败请稍后再试").show();
            }
        });
    }

    /**
     * Second publish step for teach plans. It uses the same image preparation as
     * publishLessonPlan, then posts to the course through publishToCourse; callbacks that arrive
     * after the activity is gone do nothing.
     */
    public final void publishForTeachPlan() {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Note>() {
            @Override
            public Note doInBackground() {
                String html = CommonHtmlEditorManager.getInstance(context)
                        .prepareHtmlImages(editingNote.getEditorData().getContent());
                if (StringUtils3.isEmpty(html)) {
                    return null;
                }
                editingNote.getEditorData().setContent(html);
                return editingNote;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                logDebug("-----publishForTeachPlan---==true");
                if (note != null) {
                    publishToCourse(note);
                } else {
                    loadingView.setVisibility(View.GONE);
                    setSaveButtonEnabled(true);
                    CxToast.makeText(activity, "发表失败请稍后再试").show();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                logDebug("-----publishForTeachPlan---==true");
                setSaveButtonEnabled(true);
                loadingView.setVisibility(View.GONE);
                String message = error != null ? error.getMessage() : "发表失败请稍后再试";
                CxToast.makeText(activity, message).show();
            }
        });
    }

    public final void refreshEditor() {
        if (editorFragment != null) {
            editorFragment.refresh();
        }
    }

    /**
     * Starts over on a blank note inside the same editor: a new random UUID serves as both cid and
     * editor id, the status is 5, and the draft, edit and float-view flags are reset. The editor
     * receives the empty EditorData with the same id.
     */
    public void createNewNote() {
        editingNote = new Note();
        String cid = UUID.randomUUID().toString();
        editingNote.setCid(cid);
        editingNote.setEditorId(cid);
        editingNote.setEditStatus(5);
        editingNote.setIsRtf(1);
        isFromDraft = false;
        isEdit = false;
        isFromFloatView = false;
        EditorData editorData = new EditorData();
        editorData.setId(cid);
        editingNote.setEditorData(editorData);
        if (editorFragment != null) {
            editorFragment.resetEditorData(editorData);
        }
        isFromFloatView = false;
        if (!isTeachPlan) {
            onSetupComplete();
        }
    }

    /**
     * Common exit for a finished save. It first hides and releases the floating recorder. With
     * needReturnData it returns the note plus its cid under both "noteId" and "noteCid", adding
     * the page mark, book and extra data only when present.
     */
    public final void finishWithResult(Note note) {
        AudioRecordManager.hideFloatAndRelease();
        if (needReturnData) {
            Intent data = new Intent();
            data.putExtra("note", note);
            data.putExtra("noteId", note.getCid());
            data.putExtra("noteCid", note.getCid());
            if (pageMark != null) {
                data.putExtra("pageMark", pageMark);
            }
            if (cBook != null) {
                data.putExtra("cBook", cBook);
            }
            if (!TextUtils.isEmpty(otherData)) {
                data.putExtra("other", otherData);
            }
            activity.setResult(Activity.RESULT_OK, data);
            if (onEndEditListener != null) {
                onEndEditListener.onEndEdit();
            } else {
                activity.finish();
            }
        } else {
            activity.setResult(Activity.RESULT_OK);
            if (onEndEditListener != null) {
                onEndEditListener.onEndEdit();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Uploads a copy of the note only when no voice or video is still uploading and every inline
     * image has a remote URL. A null or false check result, or an error, leaves the note as is.
     */
    public final void verifyNoteMedia(final Note note) {
        if (hasUnfinishedAttachments(note.getEditorData())) {
            return;
        }
        checkImagesUploaded(note.getEditorData(), new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (aBoolean == null) {
                    return;
                }
                if (aBoolean) {
                    // A deep copy is uploaded so later edits to the caller's note don't change
                    // what is being sent.
                    Note copy = ObjectSerializer.deepCopy(note);
                    uploadNote(copy);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void logDebug(String msg) {
        LogFacade.getInstance().info(msg);
    }

    /**
     * Entry for editor-driven saves. Example: paused at time T and asked to save at T+40000 ms
     * with no resume in between, it returns without saving; onResume resets pauseTime to 0, which
     * re-enables saves.
     */
    public final void saveNoteData(EditorData editorData, boolean sync, boolean isAutoSave, boolean isRecording) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        // 离开编辑界面超过35秒后不再保存
        if (pauseTime > 0L && System.currentTimeMillis() - pauseTime > 35000L) {
            return;
        }
        String title = editorData.getTitle();
        String content = editorData.getContent();
        // Empty title and content: a sync save of an edited note falls back to the untouched
        // oldNote, so publishing an emptied note republishes the previous version. A new note
        // simply ends the screen.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            if (sync) {
                if (oldNote != null) {
                    editingNote = oldNote;
                    logDebug("-----saveNote-----mOldNote != null-----------");
                    saveNote(editingNote, sync, isAutoSave);
                } else {
                    if (onEndEditListener != null) {
                        onEndEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                }
            }
            // A non-sync, non-autosave request means the user chose to leave, so with nothing to
            // save the activity closes.
            if (!isAutoSave && !sync) {
                logDebug("-----saveNote-----!isAutoSave && !sync && isShowFloat-----------");
                activity.finish();
            }
            return;
        }
        if (isEdit) {
            // Autosaves of an edited note are skipped when neither title nor content differs from
            // oldNote and no recording is running; the button is still re-enabled.
            if (oldNote != null && isAutoSave
                    && TextUtils.equals(content, oldNote.getEditorData() != null ? oldNote.getEditorData().getContent() : null)
                    && TextUtils.equals(title, oldNote.getTitle()) && !isRecording) {
                logDebug("-----saveNote-----edit && mOldNote != null && isAutoSave");
                setSaveButtonEnabled(true);
                return;
            }
        }
        // Copies the editor's data onto editingNote before saving, so the save always uses the
        // note field rather than the EditorData argument.
        NoteEditorDataBinder.getInstance(context).bindEditorData(editingNote, editorData);
        saveNote(editingNote, sync, isAutoSave);
    }

    /**
     * Core save. It writes target to the draft table (sync false) or the note table (sync true) on
     * a retrying background job. On completion it creates reminders, sends red packets and, for
     * sync saves, clears the draft and uploads. Status 2 notes skip the write and only reset the
     * UI. Failures are reported only for sync saves.
     */
    public void saveNote(final Note target, final boolean sync, final boolean isAutoSave) {
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        if (sync) {
            if (showNoteDetail || isTeachPlan) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (saveTimer != null) {
                saveTimer.cancel();
            }
        }
        // Sort, type 0 and notebook cid are fixed before the job starts: the child notebook, then
        // noteBook, then "" for the root.
        target.setSort(hejiSort);
        target.setType(0);
        if (childNoteBook != null) {
            target.setNotebookCid(childNoteBook.getCid());
        } else if (noteBook != null) {
            target.setNotebookCid(noteBook.getCid());
        } else {
            target.setNotebookCid("");
        }
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean success = true;
                if (target.getEditStatus() != 2) {
                    if (sync) {
                        // Status 5 turns into 1 for an edit of a published note, or 3 for a new
                        // note or a draft. Example: resuming a draft (isFromDraft true) and
                        // publishing yields 3. The change is made on editingNote, which is the
                        // same object as target in the saveNoteData call.
                        if (editingNote.getEditStatus() == 5) {
                            if (isEdit && !isFromDraft) {
                                editingNote.setEditStatus(1);
                            } else {
                                editingNote.setEditStatus(3);
                            }
                        }
                        EditorData editorData = editingNote.getEditorData();
                        if (editorData != null) {
                            editorData.setId(editingNote.getCid());
                            editingNote.setEditorData(editorData);
                        }
                        target.setRelationId("");
                    }
                    // Marks whether this write came from an autosave (1) or an explicit save (0);
                    // onTipClick in onExitRequested writes 0 when restoring oldNote.
                    if (isAutoSave) {
                        target.setIsNormalSave(1);
                        LogFacade.getInstance().info("-----saveNote-----IsNormalSave----1");
                    } else {
                        target.setIsNormalSave(0);
                        LogFacade.getInstance().info("-----saveNote-----IsNormalSave----0");
                    }
                    // The write is refused when the note already has content but the editor data's
                    // content is empty, so an autosave can't blank stored content. A missing
                    // EditorData also refuses.
                    if (target.getEditorData() != null && (TextUtils.isEmpty(target.getContent())
                            || !TextUtils.isEmpty(target.getEditorData().getContent()))) {
                        if (!sync) {
                            success = draftDao.saveNote(target);
                            LogFacade.getInstance().info("-----saveNote-----insertOrUpdateDraft----");
                        } else {
                            success = noteDao.saveNote(target);
                            LogFacade.getInstance().info("-----saveNote-----insertOrUpdate----");
                        }
                    } else {
                        LogFacade.getErrorInstance()
                                .error("-----saveNote-----doInBackground-----content==" + target.getContent() + "----"
                                        + (target.getEditorData() != null ? target.getEditorData().getContent() : null));
                        success = false;
                    }
                    // Teach plans return before the notebook history update, so they never touch
                    // the forward history or folder record.
                    if (isTeachPlan) {
                        LogFacade.getInstance().info("-----saveNote-----doInBackground---------isFromClass");
                        return success;
                    }
                    // With no notebook chosen, a synthetic root notebook with cid "-1" is recorded
                    // instead.
                    NoteBook book = noteBook;
                    if (book == null) {
                        book = new NoteBook();
                        book.setCid("-1");
                        book.setName("根目录");
                        book.setOpenedState(0);
                        book.setOperable(1);
                        book.setDisplayable(1);
                    }
                    saveNotebookLocally(book);
                }
                return success;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                logDebug("-----saveNote---onPostExecute-----------------------");
                // Status 2 skipped the write in the background step, so only the loading view and
                // button are reset here.
                if (target.getEditStatus() == 2) {
                    loadingView.setVisibility(View.GONE);
                    logDebug("-----saveNote---onPostExecute1--note.getEditStatus() == 2");
                    setSaveButtonEnabled(true);
                    return;
                }
                if (!aBoolean && sync) {
                    if (isTeachPlan) {
                        CxToast.makeText(context, "教案提交失败，请稍后再试").show();
                    } else {
                        CxToast.makeText(context, "笔记入库失败，请稍后再试").show();
                    }
                    loadingView.setVisibility(View.GONE);
                    logDebug("-----saveNote---onPostExecute2--!aVoid && sync------------");
                    setSaveButtonEnabled(true);
                    return;
                }
                // Reminders and red packets run after every non-failed save, including drafts;
                // createReminds itself returns early for status 5.
                createReminds();
                sendRedPackets();
                if (sync) {
                    clearDraft(target);
                    if (TextUtils.equals(NoteFloatManager.getInstance(context).getNoteId(), target.getCid())) {
                        NoteFloatManager.getInstance(context).reset();
                    }
                    // Status 0 notes are not uploaded. For teach plans, or a note detail that is
                    // not COURSE_CLASS, the method stops here with the "sending" text.
                    // onCommitResult picks up with the same condition once the upload reports
                    // back.
                    if (target.getEditStatus() != 0) {
                        NoteDataManager.getInstance(context).uploadNoteByCid(target.getCid(), new TaskCallback<TData<String>>() {
                            @Override
                            public void onComplete(TData<String> data) {
                                onCommitResult(data);
                            }

                            @Override
                            public void onError(Throwable error) {
                                onCommitResult(null);
                            }
                        });
                        // Operator precedence groups this as isTeachPlan || (showNoteDetail &&
                        // noteType != COURSE_CLASS), matching the check at the top of
                        // onCommitResult.
                        if (isTeachPlan || showNoteDetail && noteType != CommonConstants.COURSE_CLASS) {
                            tvLoading.setText(getString(R.string.note_isending));
                            return;
                        }
                    }
                    if (showNoteDetail) {
                        openNoteDetailPage();
                    }
                    // COURSE_CLASS screens receive the result through EventBus: a new or edited
                    // note as NewNoteInfo (second argument true for new), or the collection's info
                    // when the note was placed in one.
                    if (noteType == CommonConstants.COURSE_CLASS) {
                        if (hejiNoteBook == null) {
                            NoteInfo info = convertNoteInfo(target);
                            if (!isEdit) {
                                EventBus.getDefault().post(new NewNoteInfo(info, true));
                            } else if (noteType == CommonConstants.COURSE_CLASS && isEdit) {
                                EventBus.getDefault().post(new NewNoteInfo(info, false));
                            }
                        } else {
                            NoteBookInfo info = convertNoteBookInfo(hejiNoteBook);
                            EventBus.getDefault().post(new NoteBookHolder(info));
                        }
                    }
                    if (noteType == CommonConstants.FORWARD) {
                        CxToast.makeText(context, R.string.forward_successful).show();
                    }
                    finishWithResult(target);
                } else if (!isAutoSave) {
                    logDebug("-----saveNote---onPostExecute--!sync && !isAutoSave------------");
                    if (onEndEditListener != null) {
                        onEndEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                if (ImageLoader2.isActivityDestroyed(context) || !sync) {
                    return;
                }
                CxToast.makeText(context, isTeachPlan ? "教案提交失败，请稍后再试" : "笔记入库失败，请稍后再试").show();
                loadingView.setVisibility(View.GONE);
                setSaveButtonEnabled(true);
            }
        });
    }

    /**
     * Records the notebook in the forward history and saves the folder record for the next create.
     * Both are skipped for NO_FOLDER_RECORD and COMMON_LOG notes. The folder record uses the
     * noteBook field, or "-1" for the root, not the value passed in.
     */
    public final void saveNotebookLocally(NoteBook value) {
        if (noteType != CommonConstants.NO_FOLDER_RECORD && noteType != CommonConstants.COMMON_LOG) {
            new ForwardHistoryHelper().addNoteBook(context, value);
            if (noteBook != null) {
                NoteNavigator.saveFolderRecord(context, noteBook.getCid());
            } else {
                NoteNavigator.saveFolderRecord(context, "-1");
            }
        }
    }

    /**
     * The callback must be set on the shared selector before launching, since results come back
     * through groupSelectorCallback.
     */
    public final void openGroupSelector() {
        GroupSelector.getInstance().setSelectorCallback(groupSelectorCallback);
        GroupSelector.launchSingleChoiceTitled(activity, "小组");
    }

    /**
     * Done runs onDoneClick. Cooperate first refreshes the note from the editor's live data, then
     * opens the member selector.
     */
    public final void bindClickListeners() {
        doneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onDoneClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        cooperateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                refreshEditorTitle();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 绑定编辑器回调
     */
    public final void bindEditorCallbacks() {
        // Every editor event is routed through this one callback object. onFullSave carries the
        // action codes that drive saving: 2 autosave to drafts, 1 publish, 0 exit, 3 and 4 draft
        // save on leaving.
        editorFragment.setEditorCallback(new NewCommonHtmlEditorFragment.EditorCallback() {
            @Override
            public void onEditorReady() {
                // A ready editor starts without a pending temporary attachment on the note.
                editingNote.setTempAttachment_str(null);
                editingNote.setTempAttachment(null);
            }

            @Override
            public void onEditorClosed() {
                // The audio recorder learns whether uploads may continue while recording, from the
                // value computed in onActivityCreated.
                if (AudioRecordManager.peekInstance() != null) {
                    AudioRecordManager.setAllowUpload(canPublishWhileRecording);
                }
            }

            @Override
            public void onMediaInserted(int time, String cid, String attachmentStr) {
                insertMedia(time, cid, attachmentStr);
            }

            @Override
            public void onAttachmentAdded(Attachment attachment) {
                if (attachment != null) {
                    editingNote.setTempAttachment(attachment);
                }
            }

            @Override
            public void onTitleChanged(String type) {
            }

            @Override
            public void onSaveRequested() {
                openHejiChooser();
            }

            // Posted to handler so the button change runs on the handler's looper even if the
            // editor reports from another thread.
            @Override
            public void onLoadingChanged(final boolean isContent) {
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        logDebug("-----isExistContent-----isContent==" + isContent);
                        setSaveButtonEnabled(isContent);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onDataSaved(EditorData editorData, boolean isRecording, int action) {
            }

            @Override
            public void onBackPressed() {
                onEditorExit();
            }

            // Leaving through this event discards a non-cooperative new note's draft and refreshes
            // the draft list before closing; cooperative notes and resumed drafts keep theirs.
            @Override
            public void onSelectionChanged(boolean isContent, int action) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (!cooperate && !isFromDraft) {
                    draftDao.markDeleted(editingNote);
                    NoteSyncManager.getInstance(context).pullDrafts();
                }
                activity.finish();
            }

            @Override
            public void onDraftSaved() {
                recordAction = 0;
                logDebug("-----onNoWifiCancel-----isChange==true");
                setSaveButtonEnabled(true);
            }

            // Always true here, because isSaveEnabled returns true.
            @Override
            public boolean hasPendingUploads() {
                return isSaveEnabled();
            }

            // Stamps the editor's cooperation fields and rich-text flag on the note and binds its
            // data, then branches on action. 2 writes a silent draft, 1 goes to onClickOk, 0 to
            // onExitRequested when there is data, 3 saves a draft and closes, and 4 does the same
            // but first deletes the draft when nothing was written and no recording runs.
            @Override
            public void onFullSave(EditorData editorData, boolean isRecording, int action, String coopResource,
                                   int isNewNote, int isCover, String extension) {
                editingNote.setIsNewNote(isNewNote);
                editingNote.setCoopResource(coopResource);
                editingNote.setExtension(extension);
                editingNote.setIsRtf(1);
                NoteEditorDataBinder.getInstance(context).bindEditorData(editingNote, editorData);
                if (action == 2) {
                    saveNote(editingNote, false, true);
                } else if (action == 1) {
                    isDoneClicked = false;
                    onClickOk(editorData, isRecording);
                } else if (action == 0) {
                    if (editorData != null) {
                        onExitRequested(editorData, isRecording);
                    }
                } else if (action == 3) {
                    editingNote.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    onRecordSave(editorData, false);
                } else if (action == 4) {
                    // Precedence makes this (no data, or empty title and empty content) and not
                    // recording.
                    if ((editorData == null
                            || TextUtils.isEmpty(editorData.getTitle()) && TextUtils.isEmpty(editorData.getContent()))
                            && !isRecording) {
                        draftDao.deleteDraft(editingNote);
                        isDoneClicked = false;
                    }
                    editingNote.setEditStatus(5);
                    onRecordSave(editorData, false);
                }
            }

            // Calls collapseFolderPicker only while the folder picker flag is set.
            @Override
            public void onClear() {
                if (isFolderPickerShowing) {
                    collapseFolderPicker();
                }
            }

            // Waits 200 ms after a reset before refreshing the collection header.
            @Override
            public void onReset() {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        updateEditorTitle();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 200L);
            }

            @Override
            public void onLoadingChanged2(boolean isChange) {
                logDebug("-----onChangeButtonStatus-----isChange==" + isChange);
                setSaveButtonEnabled(isChange);
            }

            // Runs when a recorded voice is ready. After 500 ms it queues the voice upload unless
            // the save came from a draft exit, then clears the temporary attachment and finishes
            // the deferred action. recordAction 1 re-requests the editor's action 1 save
            // (publish), and 2 sets RESULT_OK and performs action 3 (save draft and close).
            @Override
            public void onUploadAttachment(final UploadAttachment uploadAttachment) {
                final int pendingAction = recordAction;
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // When the save was triggered by action 2 (recordAction 2), the voice is
                        // not queued for upload here. The value is taken before this method resets
                        // recordAction, so the delayed check sees the action that triggered the save.
                        if (pendingAction != 2) {
                            VoiceUploadManager.getInstance(context).enqueueVoiceUpload(uploadAttachment);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 500L);
                editingNote.setTempAttachment_str(null);
                editingNote.setTempAttachment(null);
                if (recordAction == 1) {
                    // A new cooperative note always passes true as the second argument; other
                    // notes pass isFromDraft.
                    if (isCooperateNoteNew) {
                        if (editorFragment != null) {
                            editorFragment.requestSave(1, true);
                        }
                        recordAction = 0;
                        return;
                    }
                    if (editorFragment != null) {
                        editorFragment.requestSave(1, isFromDraft);
                    }
                    recordAction = 0;
                } else if (recordAction == 2) {
                    activity.setResult(Activity.RESULT_OK);
                    if (editorFragment != null) {
                        editorFragment.performAction(3);
                    }
                    recordAction = 0;
                }
            }
        });
    }

    public void setOnEndEditListener(OnEndEditListener onEndEditListener) {
        this.onEndEditListener = onEndEditListener;
    }

    /**
     * Observes the editor's note data once per call and, on each emission, copies title, rich
     * content, plain content and attachments onto editingNote. It always opens the member selector
     * afterward, even for an empty or unparsable payload.
     */
    public final void refreshEditorTitle() {
        if (editorFragment != null) {
            editorFragment.getNoteDataLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String result) {
                    if (!StringUtils3.isEmpty(result)) {
                        try {
                            JSONObject object = new JSONObject(result);
                            object.optString("draftCid");
                            object.optString("noteCid");
                            String title = object.optString("title");
                            String content = object.optString("content");
                            object.optString("files_url");
                            String attachment = object.optString("attachment");
                            String rtfContent = object.optString("rtf_content");
                            object.optInt("isRichText");
                            object.optInt("isCooperate");
                            object.optInt("notebookType");
                            object.optString("notebookCid");
                            String noteExtension = object.optString("extension");
                            int isNewNote = object.optInt("isNewNote");
                            String coopResource = object.optString("coopResource");
                            object.optInt("isCover");
                            if (editingNote.getEditorData() != null) {
                                editingNote.getEditorData().setTitle(title);
                                // "rtf_content" becomes the editor content and "content" the plain
                                // note content; the two keys are not interchangeable.
                                editingNote.getEditorData().setContent(rtfContent);
                                editingNote.getEditorData().setNoteContent(content);
                                // The attachment string is stored, then read back as a list. Each
                                // attachment title is collected, names are blanked for voice with
                                // either object id and video with its second id, and the list is
                                // re-serialized with Gson.
                                if (!StringUtils3.isEmpty(attachment)) {
                                    editingNote.getEditorData().setAttachmentListStr(attachment);
                                    ArrayList<Attachment> attachments = editingNote.getEditorData().getAttachmentList();
                                    if (attachments != null && !attachments.isEmpty()) {
                                        JSONArray array = new JSONArray();
                                        for (Attachment item : attachments) {
                                            String attachTitle = AttachmentHelper.getAttachmentTitle(item);
                                            if (!StringUtils3.isEmpty(attachTitle)) {
                                                array.put(attachTitle);
                                            }
                                            // Voice attachments continue to the next item after
                                            // blanking, so the video check below never runs for
                                            // them.
                                            if (item.getAtt_voice() != null
                                                    && (!StringUtils3.isEmpty(item.getAtt_voice().getObjectId2())
                                                    || !StringUtils3.isEmpty(item.getAtt_voice().getObjectId()))) {
                                                item.setName("");
                                                continue;
                                            }
                                            if (item.getAtt_video() != null
                                                    && !StringUtils3.isEmpty(item.getAtt_video().getObjectId2())) {
                                                item.setName("");
                                            }
                                        }
                                        editingNote.getEditorData().setAttachmentList(attachments);
                                        editingNote.getEditorData()
                                                .setAttachmentListStr(GsonHolder.gson().toJson(attachments));
                                        // Attachment titles are written only when at least one was
                                        // found; otherwise the previous titles remain.
                                        if (array.length() > 0) {
                                            editingNote.getEditorData().setAttachTitles(array.toString());
                                        }
                                    }
                                } else {
                                    // No attachments in the payload clears both the list string
                                    // and the titles.
                                    editingNote.getEditorData().setAttachmentListStr(null);
                                    editingNote.getEditorData().setAttachTitles("");
                                }
                                editingNote.setIsNewNote(isNewNote);
                                editingNote.setCoopResource(coopResource);
                                editingNote.setExtension(noteExtension);
                                editingNote.setIsRtf(1);
                                NoteEditorDataBinder.getInstance(context)
                                        .bindEditorData(editingNote, editingNote.getEditorData());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    openMemberSelector();
                }
            });
        }
    }

    /**
     * Opens the detail screen for the saved note. The root notebook is sent as cid "" with the
     * root display name; the type extra is added only for COURSE_CLASS.
     */
    public final void openNoteDetailPage() {
        Intent detail = new Intent(context, ShowNoteActivity.class);
        detail.putExtra("noteId", editingNote.getCid());
        detail.putExtra("isCooperateNoteNew", isCooperateNoteNew);
        if (noteBook == null) {
            detail.putExtra("notebookCid", "");
            detail.putExtra("notebookName", "根目录");
        } else {
            detail.putExtra("notebookCid", noteBook.getCid());
            detail.putExtra("notebookName", noteBook.getName());
        }
        if (noteType == CommonConstants.COURSE_CLASS) {
            detail.putExtra(CommonConstants.TYPE_EXTRA_KEY, noteType);
        }
        detail.putExtra("showNoteDetail", showNoteDetail);
        startActivity(detail);
    }

    /**
     * Clears the picker flag and, if the folder dialog exists, places it just below the toolbar.
     * Example: a toolbar at screen y 72 with height 168 puts the dialog top at 240. The done
     * button's color is saved, then the button is relabeled and turned blue.
     */
    public void collapseFolderPicker() {
        isFolderPickerShowing = false;
        if (noteCreateDialog == null) {
            return;
        }
        int[] location = new int[2];
        toolbar.getLocationOnScreen(location);
        int top = location[1] + toolbar.getHeight();
        noteCreateDialog.showAtPosition(0, top);
        savedDoneTextColor = doneAction.getCurrentTextColor();
        doneAction.setText("收起");
        doneAction.setTextColor(getResources().getColor(R.color.blue_0099ff));
    }

    /**
     * Confirms abandoning the edit. An edited note gets its current draft deleted and oldNote
     * saved back as the draft; a new note's draft is marked deleted. The activity then finishes.
     */
    public void showDiscardDialog() {
        CustomerDialog cd = new CustomerDialog(activity);
        cd.addMessage("是否放弃编辑？");
        cd.setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isEdit) {
                            draftDao.deleteDraft(editingNote);
                            draftDao.saveNote(oldNote);
                            activity.finish();
                        } else {
                            draftDao.markDeleted(editingNote);
                        }
                        activity.finish();
                    }
                });
        cd.show();
    }

    /**
     * Opens the folder dialog used on COURSE_CLASS screens. It hides the keyboard and editor
     * panels, creates the dialog if needed and wires its choices. The dismiss listener restores
     * the title icons and done button, refreshes the editor and drops the dialog so the next open
     * builds a fresh one.
     */
    public final void showFolderPicker(View view) {
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                    R.drawable.blue_ic_down, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                    R.drawable.blue_ic_down, 0);
        }
        titleView.setCompoundDrawablePadding(12);
        isFolderPickerShowing = true;
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.hidePanels();
        }
        if (noteCreateDialog == null) {
            noteCreateDialog = new NoteCreateDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, this, null);
        }
        noteCreateDialog.setListener(new NoteCreateDialog.NoteCreateListener() {
            @Override
            public void onHistoryClick(final ForwardHistory forwardHistory) {
                NoteNavigator.forward(activity, CreateCooperateNoteEditorFragment.this, forwardHistory,
                        new NoteNavigator.ChangeFolderListener() {
                            @Override
                            public void onGroupChosen(Group group, boolean success) {
                                // Choosing a group dismisses the dialog and, on success, closes
                                // the editor with status 5 set on the note.
                                noteCreateDialog.dismiss();
                                if (success) {
                                    editingNote.setEditStatus(5);
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onNoteBookChosen(NoteBook selected, boolean success) {
                                if (success) {
                                    // A cid of "-1" means the root, stored as a null noteBook; the
                                    // child notebook is cleared because a direct folder choice
                                    // leaves any collection.
                                    if ("-1".equals(selected.getCid())) {
                                        noteBook = null;
                                    } else {
                                        noteBook = selected;
                                    }
                                    childNoteBook = null;
                                    if (noteBook != null) {
                                        editingNote.setTag(noteBook.getTag());
                                        editingNote.setNotebookCid(noteBook.getCid());
                                    } else {
                                        editingNote.setTag(null);
                                        editingNote.setNotebookCid("");
                                    }
                                    if (editorFragment != null) {
                                        editorFragment.setNoteBook(noteBook);
                                    }
                                    refreshTitleFromBook();
                                }
                                noteCreateDialog.dismiss();
                            }
                        }, true);
            }

            @Override
            public void onNoteClick() {
                openFolderSelector();
            }

            @Override
            public void onGroupClick() {
                openGroupSelector();
            }
        });
        // The dialog marks the current folder, with "-1" for the root.
        noteCreateDialog.setNoteBookCid(noteBook == null ? "-1" : noteBook.getCid());
        noteCreateDialog.setCanceledOnTouchOutside(true);
        noteCreateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                            0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                            0, R.drawable.blue_ic_down, 0);
                }
                titleView.setCompoundDrawablePadding(12);
                doneAction.setText(getString(R.string.create_group_complete));
                doneAction.setTextColor(savedDoneTextColor);
                refreshEditor();
                noteCreateDialog = null;
            }
        });
        // The dialog is positioned right away only when the keyboard is hidden.
        if (!isKeyboardVisible()) {
            collapseFolderPicker();
        }
    }

    /**
     * Asks the user to confirm the server's message; OK repeats publishCoverUpdate with 1 instead
     * of the first call's 0.
     */
    public final void showConfirmDialog(final Note note, String message) {
        CustomDialog customDialog = new CustomDialog(getContext());
        customDialog.addMessage(message);
        customDialog.setCancelButton(getResources().getString(R.string.comment_cancle), null);
        customDialog.setOkButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                publishCoverUpdate(note, 1);
            }
        });
        customDialog.show();
    }

    /**
     * Handles the upload result that saveNote waits for. It acts only under the same condition
     * that made saveNote stop, and only while attached. A null result counts as failure. Result 1
     * starts the type-specific publish step or finishes, and any other result shows the server
     * error or a network message.
     */
    public final void onCommitResult(Object result) {
        if (!isAdded()) {
            return;
        }
        if (showNoteDetail && noteType != CommonConstants.COURSE_CLASS || isTeachPlan) {
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                CxToast.makeText(context, "提交失败，请稍后再试").show();
                setSaveButtonEnabled(true);
                return;
            }
            // A raw TData cast; a non-TData payload from the event path would throw here.
            TData data = (TData) result;
            if (data.getResult() == 1) {
                // COMMON_LOG, TEACH_PLAN and LESSON_PLAN return here with loading shown; their
                // publish methods end the screen themselves.
                if (noteType == CommonConstants.COMMON_LOG) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForCommonLog();
                    return;
                }
                if (noteType == CommonConstants.TEACH_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishForTeachPlan();
                    return;
                }
                if (noteType == CommonConstants.LESSON_PLAN) {
                    loadingView.setVisibility(View.VISIBLE);
                    publishLessonPlan();
                    return;
                }
                CxToast.makeText(context, getString(R.string.note_endingsuccess)).show();
                if (showNoteDetail) {
                    openNoteDetailPage();
                }
                if (noteType == CommonConstants.FORWARD) {
                    CxToast.makeText(context, R.string.forward_successful).show();
                }
                finishWithResult(editingNote);
            } else {
                logDebug("-----toDetail---==true");
                setSaveButtonEnabled(true);
                if (TextUtils.isEmpty(data.getErrorMsg())) {
                    CxToast.makeText(context, "您当前网络状态不佳，请稍后再试").show();
                } else {
                    CxToast.makeText(context, data.getErrorMsg()).show();
                }
            }
        }
    }

    /**
     * Syncs all notes and notebooks, then re-binds the title with false, so an empty notebook list
     * after this sync does not start another sync.
     */
    public final void refreshNoteBooks() {
        NoteDataManager.getInstance(context).syncAll(new TaskCallback() {
            @Override
            public void onComplete(Object model) {
                bindTitleClick(false);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * 打开合作人员添加界面
     */
    public final void openMemberSelector() {
        // Hands the current note to the member screen through a DataHolder set to auto-clear,
        // keyed by holder id, instead of putting the Note into the intent.
        Intent addMember = new Intent(getContext(), AddCooperateNoteMemberActivity.class);
        addMember.putExtra("noteCid", editingNote.getCid());
        addMember.putExtra("createrPuid", createrPuid);
        addMember.putExtra("isFromEditPage", true);
        addMember.putExtra("holder_id", DataHolder.create(this, Note.class)
                .setValue(editingNote).setAutoClear(true)
                .getHolderId());
        startActivityForResult(addMember, REQUEST_ADD_MEMBER);
    }

    /**
     * For each attachment of type 19 that carries a red packet, it builds {"id": packet id,
     * "attachs": the serialized RedPaperParam for this note}. A single form post sends them all,
     * and only when at least one was found. The post passes no observer, so its result isn't
     * checked.
     */
    public final void sendRedPackets() {
        ArrayList<Attachment> attachments = editingNote.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            RedPaperParam redPaperParam = new RedPaperParam();
            redPaperParam.setSid(editingNote.getCid());
            redPaperParam.setName(editingNote.getNoteTitle(activity));
            redPaperParam.setStype("4");
            JSONArray jsonArray = new JSONArray();
            try {
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                        AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                        JSONObject jo = new JSONObject();
                        jo.put("id", attRedPacket.getId());
                        String params = "";
                        try {
                            // A Gson failure leaves attachs as an empty string rather than
                            // dropping the packet.
                            params = GsonHolder.gson().toJson(redPaperParam);
                        } catch (Exception e) {
                        }
                        jo.put("attachs", params);
                        jsonArray.put(jo);
                    }
                }
                if (jsonArray.length() > 0) {
                    String url = ApiUrls.getRedPacketAttachUrl();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("redpacketAttach", jsonArray.toString());
                    NoteApiCalls.postForm(activity, url, params, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the collection may change, it opens the chooser in single-choice mode with the current
     * collection (if any) and parent notebook. Otherwise, with a collection set, it only opens
     * that collection's info screen. With neither, it does nothing.
     */
    public final void openHejiChooser() {
        if (canChangeHeji) {
            Bundle bundle = new Bundle();
            if (hejiNoteBook != null) {
                bundle.putParcelable("hejiNoteBook", hejiNoteBook);
            }
            bundle.putParcelable("pNoteBook", noteBook);
            bundle.putBoolean("choiceModel", true);
            bundle.putBoolean("onlyCanSelectOne", true);
            FragmentLauncher.startForResult(this, NoteHeJiListFragment.class, bundle, REQUEST_CODE_HEJI_LIST);
        } else if (hejiNoteBook != null) {
            Intent heJiInfoIntent = new Intent(getContext(), NoteHeJiInfoActivity.class);
            heJiInfoIntent.putExtra("noteBook", hejiNoteBook);
            startActivityForResult(heJiInfoIntent, REQUEST_CODE_HEJI_INFO);
        }
    }

    /**
     * Creates or updates reminders for type 27 attachments after a save. It returns at status 5: a
     * draft save keeps 5, while a sync save of a new note changed it to 3 in saveNote, so that
     * note's reminders are created then.
     */
    public final void createReminds() {
        if (editingNote.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindBeans = new ArrayList<>();
        List<Attachment> attachments = editingNote.getAttachment();
        List<Attachment> newRemindAttachments = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            String noteAttachmentJson = null;
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 27) {
                    // The note summary JSON is built once, on the first type 27 attachment, and
                    // reused for every reminder in the loop.
                    if (noteAttachmentJson == null) {
                        NoteInfo info = NoteInfo.convertFromNote(editingNote);
                        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (childNoteBook != null) {
                            info.setNotebookCid(childNoteBook.getCid());
                            info.setNotebookName(childNoteBook.getName());
                        } else if (noteBook != null) {
                            info.setNotebookCid(noteBook.getCid());
                            info.setNotebookName(noteBook.getName());
                        }
                        Attachment noteAttachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, info);
                        try {
                            noteAttachmentJson = GsonHolder.gson().toJson(noteAttachment);
                        } catch (Exception e) {
                        }
                    }
                    AttRemind attRemind = attachment.getAtt_remind();
                    if (attRemind == null) {
                        continue;
                    }
                    // Remind id 0 marks a reminder not yet stored. Those with a bean are collected
                    // for one batch call, and those without are skipped. Stored ones only have
                    // their note JSON refreshed by creation time.
                    if (attRemind.getRemindId() == 0) {
                        if (attRemind.getRemindBean() != null) {
                            newRemindAttachments.add(attachment);
                            remindBeans.add(attRemind.getRemindBean());
                        }
                        continue;
                    }
                    RemindHelper.updateNote(activity, attachment.getAtt_remind().getCreatTime(), noteAttachmentJson);
                }
            }
            if (!remindBeans.isEmpty()) {
                List<RemindBean> savedBeans = RemindHelper.updateNoteForReminds(activity, remindBeans, noteAttachmentJson);
                for (Attachment attachment : newRemindAttachments) {
                    AttRemind attRemind = attachment.getAtt_remind();
                    for (RemindBean bean : savedBeans) {
                        // Saved beans are matched by object identity (==), so this works only if
                        // updateNoteForReminds returns the same bean instances it was given. A
                        // match stores the new id and drops the bean so it isn't created twice.
                        if (bean == attRemind.getRemindBean()) {
                            attRemind.setRemindId(bean.getId());
                            attRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty hook run at the end of setup and after createNewNote, but never for teach plans.
     */
    public void onSetupComplete() {
    }

    /**
     * Saves a lesson plan through saveLessonPlan. Result 1 marks the note's status locally,
     * uploads it, returns the server data and broadcasts a NotesAndBooks refresh. Result 2 hides
     * the keyboard and asks for confirmation, which repeats the call with 1. Loading and the
     * button are reset before the result is inspected.
     */
    public final void publishCoverUpdate(final Note note, int updateOrCover) {
        NoteApiCalls.saveLessonPlan(activity, teachPlanId, teachPlanVersion, updateOrCover, note.getTitle(),
                note.getEditorData().getContent(), new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataResource2) {
                        if (!dataResource2.isLoading()) {
                            if (dataResource2.isSuccess()) {
                                setSaveButtonEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                TData<String> data = dataResource2.data;
                                if (data.getResult() == 1) {
                                    noteDao.updateNoteStatus(editingNote);
                                    NoteDataManager.getInstance(context).uploadNoteByCid(editingNote.getCid(), null);
                                    Intent intent = new Intent();
                                    intent.putExtra("data", data.getData());
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    EventBus.getDefault().post(new NotesAndBooks(null, null));
                                    if (onEndEditListener != null) {
                                        onEndEditListener.onEndEdit();
                                    } else {
                                        activity.finish();
                                    }
                                } else if (data.getResult() == 2) {
                                    KeyboardUtils.hideSoftInput(titleView);
                                    showConfirmDialog(note, data.getMsg());
                                } else {
                                    CxToast.makeText(activity, data.getErrorMsg()).show();
                                }
                            } else if (dataResource2.isError()) {
                                setSaveButtonEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(activity, dataResource2.throwable.getMessage()).show();
                            }
                        }
                    }
                });
    }

    /**
     * Builds the collection's info for the NoteBookHolder event. Notebook fields are copied one by
     * one, creator fields come from the current account, and the parent is the current noteBook
     * field rather than anything stored on the notebook.
     */
    public final NoteBookInfo convertNoteBookInfo(NoteBook value) {
        NoteBookInfo info = new NoteBookInfo();
        info.setCid(value.getCid());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        info.setAuthorName(value.getAuthorName());
        info.setCategory(value.getCategory());
        info.setCircleGroupIds(value.getCircleGroupIds());
        info.setDeptIds(value.getDeptIds());
        info.setFriendsGroupIds(value.getFriendsGroupIds());
        info.setDeleted(value.getDeleted());
        info.setCanSync(value.getCanSync());
        info.setDisplayable(value.getDisplayable());
        info.setCreateTime(value.getCreateTime());
        info.setUpdateTime(value.getUpdateTime());
        info.setEditStatus(value.getEditStatus());
        info.setGroupInfos(value.getGroupInfos());
        info.setIntroduce(value.getIntroduce());
        info.setLogo(value.getLogo());
        info.setPcid(value.getPcid());
        info.setName(value.getName());
        info.setOpenedState(value.getOpenedState());
        info.setTag(value.getTag());
        info.setSort(value.getSort());
        info.setVersion(value.getVersion());
        info.setTop(value.getTop());
        info.setParent(noteBook);
        return info;
    }

    /**
     * Shows the root folder name for a null noteBook, otherwise the notebook's name.
     */
    public final void refreshTitleFromBook() {
        if (noteBook == null) {
            titleView.setText(getString(R.string.comment_root_folder));
        } else {
            titleView.setText(noteBook.getName());
        }
    }

    /**
     * Builds the NoteInfo broadcast after a save. Images and plain text are extracted from the
     * note content, the creator comes from the current account, and the notebook name and opened
     * state come from the child notebook when inside a collection, otherwise noteBook or the root
     * (opened state 0). The read count is raised to at least 1.
     */
    public final NoteInfo convertNoteInfo(Note note) {
        NoteInfo info = NoteInfo.convertFromNote(note);
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(note.getContent());
        info.setImgs(contentItems.getNoteImages());
        info.setContent(contentItems.getTxtContentText());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        if (hejiNoteBook != null) {
            if (childNoteBook != null) {
                info.setOpenedState(childNoteBook.getOpenedState());
                info.setNotebookName(childNoteBook.getName());
            } else {
                if (noteBook == null) {
                    info.setOpenedState(0);
                    info.setNotebookName("根目录");
                } else {
                    info.setOpenedState(noteBook.getOpenedState());
                    info.setNotebookName(noteBook.getName());
                }
            }
        } else {
            if (noteBook == null) {
                info.setOpenedState(0);
                info.setNotebookName("根目录");
            } else {
                info.setOpenedState(noteBook.getOpenedState());
                info.setNotebookName(noteBook.getName());
            }
        }
        if (info.getReadPersonCount() <= 0) {
            info.setReadPersonCount(1);
        }
        info.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // New notes get default permissions: no delete on the note itself, replies may be deleted,
        // added and pinned but not updated.
        if (!isEdit) {
            UserAuth userAuth = new UserAuth();
            OperationAuth op = new OperationAuth();
            op.setDelete(0);
            userAuth.setOperationAuth(op);
            ReplyAuth reply = new ReplyAuth();
            reply.setDelete(1);
            reply.setAdd(1);
            reply.setTopSet(1);
            reply.setUpdate(0);
            userAuth.setReplyAuth(reply);
            info.setUserAuth(userAuth);
        }
        return info;
    }

    public final void saveBeforeBack(EditorData editorData, boolean isRecording, boolean isBack) {
    }

    /**
     * Only color and clickability change, so the listener stays attached and a disabled button
     * ignores taps until re-enabled.
     */
    public void setSaveButtonEnabled(boolean isChange) {
        logDebug("-----changeButtonStatus----isChange===" + isChange);
        if (isChange) {
            doneAction.setTextColor(0xFF0099FF);
            doneAction.setClickable(true);
        } else {
            doneAction.setTextColor(0xFFB3B3B3);
            doneAction.setClickable(false);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * 发表笔记
     */
    public final void publishNoteEdit(Note data) {
        // Publishes a deep copy of the note directly through uploadNote and broadcasts the result
        // as NoteFetchResult, or as the collection holder when the note is in one. Both static ids
        // are cleared first. A null model is treated as a failed submit.
        currentNoteCid = null;
        currentRelationId = null;
        tvLoading.setText(getString(R.string.note_isending));
        final Note temp = ObjectSerializer.deepCopy(data);
        NoteDataManager.getInstance(context).uploadNote(temp, new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> model) {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (model == null) {
                    CxToast.makeText(context, "提交失败，请稍后再试").show();
                    setSaveButtonEnabled(true);
                    return;
                }
                if (model.getResult() == 1) {
                    CxToast.makeText(context, getString(R.string.note_endingsuccess)).show();
                    if (showNoteDetail) {
                        openNoteDetailPage();
                    }
                    if (hejiNoteBook == null) {
                        NoteInfo info = convertNoteInfo(temp);
                        EventBus.getDefault().post(new NoteFetchResult(info, true));
                    } else {
                        NoteBookInfo info = convertNoteBookInfo(hejiNoteBook);
                        EventBus.getDefault().post(new NoteBookHolder(info));
                    }
                    if (noteType == CommonConstants.FORWARD) {
                        CxToast.makeText(context, R.string.forward_successful).show();
                    }
                    finishWithResult(temp);
                    return;
                }
                logDebug("-----toDetail---==true");
                setSaveButtonEnabled(true);
                if (TextUtils.isEmpty(model.getErrorMsg())) {
                    CxToast.makeText(context, "您当前网络状态不佳，请稍后再试").show();
                } else {
                    CxToast.makeText(context, model.getErrorMsg()).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(context, e.getMessage()).show();
                setSaveButtonEnabled(true);
            }
        });
    }

    /**
     * Reports through jobCallback whether every image in the note content has a remote URL.
     * Example: one image with an empty URL and a local path gives false, while one with only a URL
     * gives true. With no editor data or empty content it reports true synchronously, without
     * starting a job.
     */
    public final void checkImagesUploaded(final EditorData ed, final TaskCallback<Boolean> jobCallback) {
        if (ed != null && !TextUtils.isEmpty(ed.getNoteContent())) {
            JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    ContentItems ci = new ContentItems(activity);
                    ci.setContentText(ed.getNoteContent());
                    List<NoteImage> images = ci.getAllNoteImages();
                    if (images != null && !images.isEmpty()) {
                        // 有本地图片还未上传
                        for (TopicImage img : images) {
                            if (TextUtils.isEmpty(img.getImgUrl()) && !TextUtils.isEmpty(img.getLocalPath())) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return true;
                }
            }).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                @Override
                public void onComplete(Boolean aBoolean) {
                    if (jobCallback != null) {
                        jobCallback.onComplete(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (jobCallback != null) {
                        jobCallback.onError(error);
                    }
                }
            });
            return;
        }
        if (jobCallback != null) {
            jobCallback.onComplete(Boolean.TRUE);
        }
    }

    /**
     * Formats the note content and, if that yields a note, hands it to prepareAndUpload; a null
     * result or an error stops the upload quietly.
     */
    public final void uploadNote(Note data) {
        NoteSyncManager.getInstance(activity).formatNoteContent(data, new TaskCallback<Note>() {
            @Override
            public void onComplete(Note note) {
                if (note == null) {
                    return;
                }
                NoteSyncManager.getInstance(activity).prepareAndUpload(note);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * 右上角完成
     */
    public void onDoneClick() {
        // In a notebook whose opened state isn't 0, the account must have a phone unless the
        // service config's no-phone value is non-zero. A missing phone shows the bind prompt and
        // leaves the button enabled for a retry. Otherwise the temporary attachment is cleared,
        // the button disabled, and the editor asked for an action 1 save, which onFullSave routes
        // to onClickOk.
        isDoneClicked = false;
        if (noteBook != null && noteBook.getOpenedState() != 0) {
            logDebug("-----onCheckPhoneResult-----");
            setSaveButtonEnabled(true);
            if (ServiceAppConfig.getCurConfig().getNoPhone() == 0
                    && TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                BindPhoneHelper.promptBindPhone(getContext());
            } else {
                editingNote.setTempAttachment_str(null);
                editingNote.setTempAttachment(null);
                setSaveButtonEnabled(false);
                if (isCooperateNoteNew) {
                    if (editorFragment != null) {
                        editorFragment.requestSave(1, true);
                    }
                    return;
                }
                if (editorFragment != null) {
                    editorFragment.requestSave(1, isFromDraft);
                }
            }
        } else {
            logDebug("-----onClick-----");
            setSaveButtonEnabled(false);
            if (isCooperateNoteNew) {
                if (editorFragment != null) {
                    editorFragment.requestSave(1, true);
                }
                return;
            }
            if (editorFragment != null) {
                editorFragment.requestSave(1, isFromDraft);
            }
        }
    }

    /**
     * Posts the teach plan to the course with uuid, puid, courseId, title and content. Only result
     * 1 marks the note's status locally, uploads it and returns the server data; other results
     * just show the server's error.
     */
    public final void publishToCourse(Note note) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", note.getCid());
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("courseId", courseId);
        params.put("title", note.getTitle());
        params.put("content", note.getEditorData().getContent());
        String url = ApiUrls.getCoursePublishUrl();
        NoteApiCalls.postForm(activity, url, params, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> dataResource2) {
                if (dataResource2.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    logDebug("-----publishForTeachPlan---==true");
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    TData<String> data = dataResource2.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() != 1) {
                        CxToast.makeText(activity, data.getErrorMsg()).show();
                        return;
                    }
                    noteDao.updateNoteStatus(editingNote);
                    NoteDataManager.getInstance(context).uploadNoteByCid(editingNote.getCid(), null);
                    Intent intent = new Intent();
                    intent.putExtra("data", data.getData());
                    activity.setResult(Activity.RESULT_OK, intent);
                    if (onEndEditListener != null) {
                        onEndEditListener.onEndEdit();
                    } else {
                        activity.finish();
                    }
                } else if (dataResource2.isError()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    logDebug("-----publishForTeachPlan---==true");
                    setSaveButtonEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    Throwable throwable = dataResource2.throwable;
                    String message = throwable != null ? throwable.getMessage() : "发表失败";
                    CxToast.makeText(activity, message).show();
                }
            }
        });
    }

    /**
     * Ends the draft lifecycle after a sync save. It clears both static ids and marks a deep copy
     * of the note deleted in the draft table, so changes markDeleted makes to its argument don't
     * reach the caller's note.
     */
    public final void clearDraft(Note note) {
        CreateCooperateNoteEditorFragment.currentNoteCid = null;
        currentRelationId = null;
        Note copy = ObjectSerializer.deepCopy(note);
        draftDao.markDeleted(copy);
    }

    /**
     * Empty hook that receives media inserted by the editor.
     */
    public void insertMedia(int time, String cid, String attachmentStr) {
    }

    /**
     * Cancels any timed save, then saves immediately as a non-autosave.
     */
    public final void saveWithTimer(EditorData editorData, boolean sync, boolean isRecording) {
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        saveNoteData(editorData, sync, false, isRecording);
    }

    public OnEndEditListener getOnEndEditListener() {
        return onEndEditListener;
    }

    /**
     * Supplies the editor's result data. A stored value wins. With no cooperation resource the
     * result is "". Otherwise it builds {"result":1,"msg":{"note":…}} with cooperate false inside
     * the note. It also sets isNewNote and isRtf to 1 on the note passed in, before serializing.
     */
    public final String buildResultData(Note note) {
        if (note == null) {
            return "";
        }
        if (!TextUtils.isEmpty(note.getResultData())) {
            return note.getResultData();
        }
        if (TextUtils.isEmpty(note.getCoopResource())) {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("result", 1);
            JSONObject msg = new JSONObject();
            note.setIsNewNote(1);
            note.setIsRtf(1);
            String noteJson = GsonHolder.gson().toJson(note);
            JSONObject noteObject = new JSONObject(noteJson);
            noteObject.put("cooperate", false);
            msg.put("note", noteObject);
            object.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns the note's pending temporary attachment to hand to the editor, or null in float-view
     * mode or when none is pending. For type 26 voice with a non-empty local file, the file size
     * and duration in seconds are refreshed from disk first.
     */
    public final Attachment prepareTempAttachment(Note note) {
        Attachment tempAtt = null;
        if (isFromFloatView) {
            return null;
        }
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            tempAtt = note.getTempAttachment();
            if (tempAtt.getAttachmentType() == 26) {
                String localPath = tempAtt.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File f = new File(localPath);
                    if (f.exists() && f.length() > 0L) {
                        tempAtt.getAtt_voice().setFileLength(f.length());
                        tempAtt.getAtt_voice().setVoiceLength(getAudioDuration(f));
                    }
                }
            }
        }
        return tempAtt;
    }

    /**
     * Builds the editing session once the activity exists: it resolves the note, derives the edit
     * and recording flags, prepares the editor's arguments, then adds the editor and binds its
     * callbacks. bindEditorCallbacks must run after editorFragment is assigned, since it
     * dereferences it directly.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logDebug("-----onActivityCreated-----");
        noteDao = SqliteNoteDao.getInstance(getContext());
        draftDao = NoteDraftDao.getInstance(getContext());
        noteBookDao = NoteBookDao.getInstance(getContext());
        readArguments();
        bindClickListeners();
        if (editingNote != null) {//编辑模式传过来的
            editingNote.getEditorData();
            // oldNote is a deep copy taken before any change, so later edits to editingNote can be
            // compared against it or reverted.
            oldNote = ObjectSerializer.deepCopy(editingNote);
            isEdit = true;
            if (editingNote.getEditStatus() == 5) {
                isFromDraft = true;
            } else {
                String cid = editingNote.getCid();
                Note draft = draftDao.getActiveDraftByCid(cid);
                // A newer draft of a published note replaces it. Example: note update time 1000
                // and draft 2000 means the draft is edited and becomes oldNote. With equal times
                // the published note stays.
                if (draft != null && draft.getUpdateTime() > editingNote.getUpdateTime()) {//草稿更新时间大于发表出去的
                    editingNote = draft;
                    isFromDraft = true;
                    oldNote = ObjectSerializer.deepCopy(draft);
                } else {
                    // Keeps the note's cid as the editor id too, so the editor's data and the note
                    // stay linked under one id.
                    editingNote.setCid(cid);
                    if (editingNote.getEditorData() != null) {
                        editingNote.setEditorId(cid);
                        editingNote.getEditorData().setId(cid);
                    }
                }
                // Every edit session works with status 5 until a sync save turns it into 1 or 3.
                editingNote.setEditStatus(5);
            }
        } else {
            List<Note> notes;
            if (isReadNoteDraft) {
                // Only drafts with status 5 linked to relationId are resumed, and the first one
                // returned is used.
                notes = draftDao.getDraftsByRelation(5, relationId);
            } else {
                notes = null;
            }
            if (notes != null && !notes.isEmpty()) {
                editingNote = notes.get(0);
                isFromDraft = true;
            }
            if (editingNote == null) {
                editingNote = new Note();
                // Precedence makes this (neither float view nor new cooperative note) or empty
                // noteId. Example: default isCooperateNoteNew true with noteId "abc" gives cid
                // "abc", while an empty noteId always gets a random UUID.
                if (!isFromFloatView && !isCooperateNoteNew || TextUtils.isEmpty(noteId)) {
                    editingNote.setCid(UUID.randomUUID().toString());
                } else {
                    editingNote.setCid(noteId);
                }
                editingNote.setEditStatus(5);
            }
            editingNote.setRelationId(relationId);
            isEdit = false;
            if (editingNote.getEditorData() == null) {
                EditorData editorData = new EditorData();
                editorData.setId(editingNote.getCid());
                editingNote.setEditorData(editorData);
            }
            if (isFromDraft) {
                oldNote = ObjectSerializer.deepCopy(editingNote);
            }
            setSaveButtonEnabled(false);
        }
        currentNoteCid = editingNote.getCid();
        // From the float view, the recorder's allow-upload flag applies when its pending target is
        // this note; otherwise the float manager's visibility applies when its note id matches.
        // The result then also becomes isEdit.
        if (isFromFloatView) {
            if (AudioRecordManager.peekInstance() != null && !TextUtils.isEmpty(AudioRecordManager.getPendingTargetValue())
                    && TextUtils.equals(AudioRecordManager.getPendingTargetValue(), currentNoteCid)) {
                canPublishWhileRecording = AudioRecordManager.isAllowUpload();
            } else if (NoteFloatManager.getInstance(context).noteBundle != null
                    && !TextUtils.isEmpty(NoteFloatManager.instance.getNoteId())
                    && TextUtils.equals(NoteFloatManager.instance.getNoteId(), currentNoteCid)) {
                canPublishWhileRecording = NoteFloatManager.instance.isVisible();
            }
            isEdit = canPublishWhileRecording;
        } else {
            canPublishWhileRecording = isEdit;
        }
        // The note takes the current notebook's tag, or "" with no notebook.
        if (noteBook != null) {
            editingNote.setTag(noteBook.getTag());
        } else {
            editingNote.setTag("");
        }
        if (resourcesType > 0) {
            editingNote.setResourcesType(resourcesType);
            editingNote.setResourcesId(resourcesId);
        }
        if (!TextUtils.isEmpty(extension)) {
            editingNote.setExtension(extension);
        }
        Attachment tempAtt = prepareTempAttachment(editingNote);
        editingNote.setIsRtf(1);
        Bundle arguments = new Bundle();
        if (editingNote.getEditorData() != null) {
            // A title passed as "titleData" overrides both the note's title and the editor data's
            // title.
            if (!TextUtils.isEmpty(titleData)) {
                editingNote.setTitle(titleData);
                editingNote.getEditorData().setTitle(titleData);
            }
            editingNote.getEditorData().setCoopResource(editingNote.getCoopResource());
            editingNote.getEditorData().setResultData(buildResultData(editingNote));
        }
        // Editor data travels to the child through a DataHolder id with auto-clear rather than
        // inside the Bundle.
        arguments.putString("_editorData_holder_id",
                DataHolder.create(this, EditorData.class).setValue(editingNote.getEditorData()).setAutoClear(true).getHolderId());
        if (editingNote.getImgs() != null) {
            arguments.putParcelableArrayList("listImg", new ArrayList<>(editingNote.getImgs()));
        }
        arguments.putParcelableArrayList("listAttachment", attachmentList);
        if (tempAtt != null) {
            arguments.putParcelable("tempAttachment", tempAtt);
        }
        arguments.putParcelableArrayList("pictureList", pictureList);
        arguments.putString("content", initContent);
        arguments.putString("ocr_text", ocrText);
        arguments.putString("courseId", courseId);
        arguments.putInt("role", role);
        arguments.putInt("isMirror", isMirror);
        arguments.putString("classId", classId);
        arguments.putString("teachPlanId", teachPlanId);
        arguments.putLong("folderId", classFolder == null ? 0L : classFolder.getAid());
        arguments.putString("focusPosition", focusPosition);
        arguments.putString("action", noteAction);
        arguments.putString("other", otherData);
        arguments.putString("classtime", classTime);
        arguments.putBoolean("isFromFloatView", isFromFloatView);
        arguments.putBoolean("canRecord", canRecord);
        arguments.putBoolean("isEdit", editMode);
        arguments.putString("createrPuid", createrPuid);
        arguments.putString("cooperatePuids", cooperatePuids);
        arguments.putString("templateType", templateType);
        arguments.putBoolean("isCooperateNoteNew", isCooperateNoteNew);
        arguments.putBoolean("cooperate", cooperate);
        // For a new cooperative note owned by another account, the editor is told it isn't the
        // user's note; otherwise the key is left unset.
        if (isCooperateNoteNew && !TextUtils.equals(editingNote.getUserId(), AccountManager.getInstance().getAccount().getUid())) {//合作笔记并且我不是创建者
            arguments.putBoolean("isMyNote", false);
        }
        if (noteType == CommonConstants.LIVE_NOTE) {
            arguments.putBoolean("isLiveNote", true);
        }
        // Only lesson plans, teach plans and common logs keep their own type; all other types
        // reach the editor as NORMAL_NOTE.
        if (noteType != CommonConstants.LESSON_PLAN && noteType != CommonConstants.TEACH_PLAN
                && noteType != CommonConstants.COMMON_LOG) {
            arguments.putInt(CommonConstants.TYPE_EXTRA_KEY, CommonConstants.NORMAL_NOTE);
        } else {
            arguments.putInt(CommonConstants.TYPE_EXTRA_KEY, noteType);
        }
        if (toolList == null || toolList.length <= 0) {
            toolList = new int[]{ToolManager.TOOL_SEARCH, ToolManager.TOOL_COURSE,
                    ToolManager.TOOL_ATTACHMENT, ToolManager.TOOL_EXPORT,
                    ToolManager.TOOL_AUDIO, ToolManager.TOOL_NEW_NOTE,
                    ToolManager.TOOL_CAMERA, ToolManager.TOOL_IMAGE,
                    ToolManager.TOOL_LINK, ToolManager.TOOL_BOOK,
                    ToolManager.TOOL_PAGE, ToolManager.TOOL_TRANSLATE,
                    ToolManager.TOOL_TEMPLATE};
        }
        arguments.putIntArray("list_tools", toolList);
        editorFragment = new NewCommonHtmlEditorFragment(arguments);
        // commitAllowingStateLoss lets the add go through even if state was already saved, at the
        // cost of the add being lost if the state is restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_editor, editorFragment).commitAllowingStateLoss();
        bindEditorCallbacks();
        if (!isTeachPlan) {
            onSetupComplete();
        }
    }

    /**
     * Applies results from child screens: a notebook selection (request 888), a collection choice,
     * collection info, and cooperation members. Each updates the notebook or cooperation fields,
     * the title and the editor to match.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<NoteBook> selectedNotebooks = data.getParcelableArrayListExtra("selectedNotebooks");
                if (selectedNotebooks != null && !selectedNotebooks.isEmpty()) {
                    NoteBook book = selectedNotebooks.get(0);
                    // A selected cid of "-1" means the root, stored as null, and any child
                    // notebook is dropped. An empty tag on the new notebook leaves the note's
                    // previous tag in place.
                    if (TextUtils.equals("-1", book.getCid())) {
                        noteBook = null;
                    } else {
                        noteBook = book;
                    }
                    childNoteBook = null;
                    if (noteBook != null) {
                        if (editingNote != null) {
                            if (!TextUtils.isEmpty(noteBook.getTag())) {
                                editingNote.setTag(noteBook.getTag());
                            }
                            editingNote.setNotebookCid(noteBook.getCid());
                        }
                    } else if (editingNote != null) {
                        editingNote.setTag(null);
                        editingNote.setNotebookCid("");
                    }
                    if (editorFragment != null) {
                        editorFragment.setNoteBook(noteBook);
                    }
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                    refreshTitleFromBook();
                }
            }
            // The editor refresh and dialog dismissal run for this request even when the selection
            // was cancelled.
            refreshEditor();
            if (noteCreateDialog != null) {
                noteCreateDialog.dismiss();
            }
        } else if (requestCode == REQUEST_CODE_HEJI_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook hejiBook = (NoteBook) data.getParcelableExtra("hejiNoteBook");
                NoteBook childBook = (NoteBook) data.getParcelableExtra("childNoteBook");
                // A null result clears the collection, unlocks the folder and returns the note to
                // the root.
                hejiNoteBook = hejiBook;
                if (hejiBook != null) {
                    canChangeFolder = false;
                    // Inside a collection, noteBook becomes the collection's parent, or the root
                    // when it has none. The child notebook is the returned one or the collection's
                    // last by sort.
                    if (TextUtils.isEmpty(hejiBook.getPcid())) {
                        noteBook = null;
                    } else {
                        noteBook = noteBookDao.getByLocalId(hejiNoteBook.getPcid());
                    }
                    if (childBook != null) {
                        childNoteBook = childBook;
                    } else {
                        childNoteBook = noteBookDao.getMaxSortBook(hejiNoteBook.getCid());
                    }
                    if (childNoteBook != null) {
                        // New notes go after the last one in the child notebook. Example: a max
                        // sort of 4.0 there gives hejiSort 5.0.
                        hejiSort = SqliteNoteDao.getInstance(getContext()).getMaxSort(childNoteBook.getCid()) + 1.0;
                        editingNote.setSort(hejiSort);
                    }
                } else {
                    noteBook = null;
                    canChangeFolder = true;
                    childNoteBook = null;
                }
                if (childNoteBook != null) {
                    if (editingNote != null) {
                        if (!TextUtils.isEmpty(childNoteBook.getTag())) {
                            editingNote.setTag(childNoteBook.getTag());
                        }
                        editingNote.setNotebookCid(childNoteBook.getCid());
                    }
                    if (editorFragment != null) {
                        editorFragment.setNoteBook(childNoteBook);
                    }
                } else {
                    if (noteBook != null) {
                        if (!TextUtils.isEmpty(noteBook.getTag())) {
                            editingNote.setTag(noteBook.getTag());
                        }
                        editingNote.setNotebookCid(noteBook.getCid());
                    } else if (editingNote != null) {
                        editingNote.setTag(null);
                        editingNote.setNotebookCid("");
                    }
                    if (editorFragment != null) {
                        editorFragment.setNoteBook(noteBook);
                    }
                }
                refreshTitleFromBook();
                // A locked folder shows the title icon without the dropdown arrow and ignores
                // taps; an unlocked one shows the arrow and accepts them.
                if (!canChangeFolder) {
                    titleView.setClickable(false);
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                } else {
                    titleView.setClickable(true);
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                }
                if (editorFragment != null) {
                    String hejiName = hejiNoteBook == null ? "" : hejiNoteBook.getName();
                    String hejiLogo = hejiNoteBook != null ? hejiNoteBook.getLogo() : "";
                    editorFragment.setHejiInfo(hejiName, hejiLogo, true);
                }
            }
        } else if (requestCode == REQUEST_CODE_HEJI_INFO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                NoteBook hejiBook = (NoteBook) data.getParcelableExtra("hejiNoteBook");
                // An info result without a collection keeps the current one.
                if (hejiBook != null) {
                    hejiNoteBook = hejiBook;
                }
                if (editorFragment != null) {
                    String hejiName = hejiNoteBook == null ? "" : hejiNoteBook.getName();
                    String hejiLogo = hejiNoteBook != null ? hejiNoteBook.getLogo() : "";
                    editorFragment.setHejiInfo(hejiName, hejiLogo, true);
                }
            }
        } else if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            if (editingNote == null) {
                return;
            }
            boolean isCooperate = data.getBooleanExtra("cooperate", false);
            // The editor is switched only when the member screen's cooperate value differs from
            // the current one.
            if (cooperate != isCooperate) {
                cooperate = isCooperate;
                if (isCooperate) {
                    if (editorFragment != null) {
                        editorFragment.enableCooperate();
                        editorFragment.setCooperate(cooperate);
                    }
                } else {
                    if (editorFragment != null) {
                        editorFragment.disableCooperate();
                        editorFragment.setCooperate(cooperate);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is used by the background callbacks and static managers below in
        // place of getContext().
        this.context = context;
    }

    /**
     * Hides the keyboard and passes back handling to the editor as action 0, which onFullSave
     * routes to onExitRequested. Returning true keeps the host from handling back itself.
     */
    @Override
    public boolean onBackPressed() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (editorFragment != null) {
            editorFragment.performAction(0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Tapping the cover hides it and records that the first-create cover was shown.
        if (v == coverView) {
            coverView.setVisibility(View.GONE);
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment", container);
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against a container. bindViews must run here because the title code in onActivityCreated
        // uses these views.
        View view = inflater.inflate(R.layout.fragment_create_note_editor, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment");
        return view;
    }

    /**
     * Cleans up shared state: the keyboard is hidden, timed saves are cancelled, both static ids
     * cleared, the cover marked shown, this fragment unregistered as cover listener, and open
     * popups dismissed.
     */
    @Override
    public void onDestroy() {
        KeyboardUtils.hideSoftInput(activity.getCurrentFocus());
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        currentNoteCid = null;
        currentRelationId = null;
        coverView.setVisibility(View.GONE);
        CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        CoverGuideManager.getInstance().setDismissListener(null);
        if (saveDraftPopup != null && saveDraftPopup.isShowing()) {
            saveDraftPopup.dismiss();
        }
        if (editPopup != null && editPopup.isShowing()) {
            editPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // The pause time starts the 35 second limit checked by saveNoteData.
        pauseTime = System.currentTimeMillis();
        if (saveDraftPopup != null && saveDraftPopup.isShowing()) {
            saveDraftPopup.dismiss();
        }
        if (editPopup != null && editPopup.isShowing()) {
            editPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment");
        super.onResume();
        // Returning to the screen lifts the save limit.
        pauseTime = 0L;
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                        "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment");
    }

    /**
     * Returns the audio length in whole seconds. Example: a 90500 ms file gives 90. An IOException
     * while reading gives 0, and the player is released in every case.
     */
    public final long getAudioDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        int duration;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            duration = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            duration = 0;
        } finally {
            player.release();
        }
        return duration;
    }

    /**
     * 编辑器退出保存
     */
    public void onExitRequested(final EditorData editorData, final boolean isRecording) {
        // Handles leaving the editor. Teach plans update their status, upload and close. An edited
        // note closes directly when nothing changed, otherwise it shows editPopup. An empty new
        // note has its draft deleted, and other new notes save or discard according to
        // isShowSaveDraftPmt and isSaveDraft.
        isDoneClicked = false;
        if (isTeachPlan) {
            noteDao.updateNoteStatus(editingNote);
            NoteDataManager.getInstance(context).uploadNoteByCid(editingNote.getCid(), null);
            editorFragment.discardChanges();
            activity.finish();
            return;
        }
        String title = editorData.getTitle();
        String content = editorData.getContent();
        if (isEdit) {
            // Unchanged content on a published note also deletes its draft; a resumed draft is
            // kept.
            if (oldNote != null && TextUtils.equals(title, oldNote.getEditorData().getTitle())
                    && TextUtils.equals(content, oldNote.getEditorData().getContent()) && !isRecording) {
                if (!isFromDraft) {
                    draftDao.deleteDraft(editingNote);
                }
                activity.finish();
                return;
            }
            if (editPopup == null) {
                editPopup = new CreateNoteMenuPopup(activity);
            }
            editPopup.setTip(getString(R.string.note_undo));
            editPopup.setTipColor(-50384);
            // Nothing to save and no recording means the popup offers no save option.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !isRecording) {
                editPopup.setTextOne(null);
            } else {
                editPopup.setTextOne(getString(R.string.save_note_draft));
            }
            // While the recorder reports state 1, the save option is removed and the second option
            // offers continuing the recording and leaving.
            if (isRecording && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                editPopup.setTextOne(null);
                editPopup.setTextTwo(getString(R.string.note_voice_continue_and_exit));
            } else {
                editPopup.setTextTwo("");
            }
            editPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onTextTwoClick() {
                    editingNote.setEditStatus(5);
                    onRecordSave(editorData, false);
                }

                // With isRecording true, onRecordSave sets recordAction 2, and the draft save
                // waits for the voice upload callback.
                @Override
                public void onTextOneClick() {
                    editingNote.setTempAttachment_str(null);
                    editingNote.setTempAttachment(null);
                    editingNote.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    onRecordSave(editorData, isRecording);
                }

                @Override
                public void onTipClick() {
                    editingNote.setTempAttachment_str(null);
                    editingNote.setTempAttachment(null);
                    editorFragment.discardChanges();
                    // A resumed draft is restored: the edited draft is deleted and oldNote is
                    // saved back with normal-save 0.
                    if (isFromDraft) {
                        draftDao.deleteDraft(editingNote);
                        if (oldNote != null) {
                            oldNote.setIsNormalSave(0);
                            draftDao.saveNote(oldNote);
                        }
                        activity.finish();
                        return;
                    }
                    draftDao.deleteDraft(editingNote);
                    NoteSyncManager.getInstance(context).pullDrafts();
                    activity.finish();
                }
            });
            editPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(editPopup);
            return;
        }
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && !isRecording) {
            draftDao.deleteDraft(editingNote);
            activity.finish();
            return;
        }
        // Without the prompt, the isSaveDraft flag alone decides whether leaving saves a draft or
        // discards it.
        if (!isShowSaveDraftPmt) {
            editingNote.setTempAttachment_str(null);
            editingNote.setTempAttachment(null);
            if (isSaveDraft) {
                editingNote.setEditStatus(5);
                activity.setResult(Activity.RESULT_OK);
                onRecordSave(editorData, isRecording);
            } else {
                editorFragment.discardChanges();
                draftDao.deleteDraft(editingNote);
                activity.finish();
            }
        } else if (isSaveDraft) {
            if (saveDraftPopup == null) {
                saveDraftPopup = new CreateNoteMenuPopup(activity);
            }
            saveDraftPopup.setTip(getString(R.string.write_note_abadon));
            saveDraftPopup.setTipColor(-50384);
            saveDraftPopup.setTextOne(getString(R.string.write_note_draft));
            if (isRecording && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1) {
                saveDraftPopup.setTextOne(null);
                saveDraftPopup.setTextTwo(getString(R.string.note_voice_continue_and_exit));
            } else {
                saveDraftPopup.setTextTwo("");
            }
            saveDraftPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onTextTwoClick() {
                    editingNote.setEditStatus(5);
                    onRecordSave(editorData, false);
                }

                @Override
                public void onTextOneClick() {
                    editingNote.setTempAttachment_str(null);
                    editingNote.setTempAttachment(null);
                    editingNote.setEditStatus(5);
                    activity.setResult(Activity.RESULT_OK);
                    onRecordSave(editorData, isRecording);
                }

                @Override
                public void onTipClick() {
                    editingNote.setTempAttachment_str(null);
                    editingNote.setTempAttachment(null);
                    editorFragment.discardChanges();
                    draftDao.markDeleted(editingNote);
                    NoteSyncManager.getInstance(context).pullDrafts();
                    activity.finish();
                }
            });
            saveDraftPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().addPopup(saveDraftPopup);
        } else {
            editorFragment.discardChanges();
            draftDao.markDeleted(editingNote);
            NoteSyncManager.getInstance(context).pullDrafts();
            activity.finish();
        }
    }

    public final void openFolderSelector() {
        NoteNavigator.openNoteBookSelectorWithCid(activity, this, "");
    }

    /**
     * EventBus subscriber for commit results. It acts only on the current note's cid, skips common
     * logs, and forwards the payload to onCommitResult, which checks the payload type and
     * attachment itself.
     */
    @Subscribe
    public void refreshNoteList(CidPayload payload) {
        String cid = payload.getCid();
        Object result = payload.getPayload();
        if (StringUtils3.isEqual(cid, editingNote.getCid()) && noteType != CommonConstants.COMMON_LOG) {
            onCommitResult(result);
        }
    }

    /**
     * Loads every argument into fields and then sets the title. A notebook with cid "-1" or an
     * empty cid becomes the root (null). Without a held note, a non-empty noteId is looked up in
     * the note table and then among active drafts.
     */
    public final void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String holderId = arguments.getString(NOTE_HOLDER_ID_KEY);
            if (!TextUtils.isEmpty(holderId)) {
                DataHolder dataHolder = DataHolder.get(holderId, Note.class);
                if (dataHolder != null) {
                    editingNote = (Note) dataHolder.getData();
                }
            }
            noteBook = (NoteBook) arguments.getParcelable("noteBook");
            if (noteBook != null) {
                if (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid())) {
                    noteBook = null;
                }
            }
            noteTitle = arguments.getString("title");
            titleData = arguments.getString("titleData");
            extension = arguments.getString("extension");
            noteType = arguments.getInt(CommonConstants.TYPE_EXTRA_KEY);
            classFolder = (ClassPPT) arguments.getParcelable("folder");
            isSaveDraft = arguments.getBoolean("isSaveDraft", false);
            isShowSaveDraftPmt = arguments.getBoolean("isShowSaveDraftPmt", true);
            needReturnData = arguments.getBoolean("needReturnData", false);
            noteSyncUrl = arguments.getString("noteSyncUrl");
            initContent = arguments.getString("content", null);
            ocrText = arguments.getString("ocr_text", null);
            pageMark = (PageMark) arguments.getParcelable("pageMark");
            cBook = (CBook) arguments.getParcelable("cBook");
            canChangeHeji = arguments.getBoolean("canChangeHeji", true);
            hejiSort = arguments.getDouble("hejiSort");
            cooperatePuids = arguments.getString("cooperatePuids", "");
            editMode = arguments.getBoolean("editMode", false);
            createrPuid = arguments.getString("createrPuid", AccountManager.getInstance().getAccount().getPuid());
            otherData = arguments.getString("other", null);
            isReadNoteDraft = arguments.getBoolean("isReadNoteDraft", false);
            // The Bundle key is "releateId", spelled that way, and the value is also stored in the
            // static currentRelationId.
            relationId = arguments.getString("releateId", "");
            currentRelationId = relationId;
            showNoteDetail = arguments.getBoolean("showNoteDetail", false);
            attachmentList = arguments.getParcelableArrayList("listAttachment");
            pictureList = arguments.getParcelableArrayList("pictureList");
            canChangeFolder = arguments.getBoolean("canChangeFolder", true);
            courseId = arguments.getString("courseId", "");
            role = arguments.getInt("role");
            isMirror = arguments.getInt("isMirror");
            classId = arguments.getString("classId", "");
            teachPlanId = arguments.getString("teachPlanId");
            teachPlanVersion = arguments.getString("teachPlanVersion");
            if (noteType == CommonConstants.TEACH_PLAN || noteType == CommonConstants.LESSON_PLAN) {
                isTeachPlan = true;
            }
            editorName = arguments.getString("editorName");
            classTime = arguments.getString("classtime");
            toolList = arguments.getIntArray("list_tools");
            focusPosition = arguments.getString("focusPosition");
            resourcesType = arguments.getInt("resourcesType");
            resourcesId = arguments.getString("resourcesId");
            noteAction = arguments.getString("action");
            isFromFloatView = arguments.getBoolean("isFromFloatView", false);
            templateType = arguments.getString("templateType");
            noteId = arguments.getString("noteId");
            canRecord = arguments.getBoolean("canRecord", true);
            isCooperateNoteNew = arguments.getBoolean("isCooperateNoteNew", true);
            cooperate = arguments.getBoolean("cooperate", false);
            if (editingNote == null && !TextUtils.isEmpty(noteId)) {
                editingNote = SqliteNoteDao.getInstance(context).getNote(noteId);
                if (editingNote == null) {
                    editingNote = NoteDraftDao.getInstance(activity).getActiveDraftByCid(noteId);
                }
            }
        }
        // initTitle needs titleView, which onCreateView's bindViews already set, and noteBookDao,
        // set just before this in onActivityCreated.
        initTitle();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the collection's name and logo in the editor for normal notes, and hides the header
     * for teach plans and common logs.
     */
    public final void updateEditorTitle() {
        if (!isTeachPlan && noteType != CommonConstants.COMMON_LOG) {
            if (editorFragment != null) {
                String noteBookTitle = hejiNoteBook == null ? "" : hejiNoteBook.getName();
                String iconUrl = hejiNoteBook != null ? hejiNoteBook.getLogo() : "";
                editorFragment.setHejiInfo(noteBookTitle, iconUrl, true);
            }
            return;
        }
        editorFragment.setHejiInfo("", "", false);
    }

    /**
     * Sets what tapping the title does (folder dialog for COURSE_CLASS, notebook selector
     * otherwise) and whether it is tappable. A locked folder returns right away. Otherwise
     * notebooks are listed in the background. An empty list makes the title untappable and, when
     * showCoverGuide is true, triggers one refreshNoteBooks round.
     */
    public final void bindTitleClick(final boolean showCoverGuide) {
        if (noteType == CommonConstants.COURSE_CLASS) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    showFolderPicker(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openFolderSelector();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        if (!canChangeFolder) {
            if (noteBook != null && noteBook.getOpenedState() > 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
            }
            titleView.setCompoundDrawablePadding(12);
            titleView.setClickable(false);
            return;
        }
        if (noteBookTask != null && !noteBookTask.isCanceled()) {
            noteBookTask.cancel();
        }
        noteBookTask = JobFactory.createBatchJob().submit(new BackgroundWork<ArrayList<NoteBook>>() {
            @Override
            public ArrayList<NoteBook> doInBackground() {
                // The synthetic root (cid "", opened state -1) is added only when real notebooks
                // exist, so an empty table yields an empty list and an untappable title.
                ArrayList<NoteBook> allNoteBooks = new ArrayList<>(noteBookDao.getAllBooks());
                if (!allNoteBooks.isEmpty()) {
                    NoteBook root = new NoteBook();
                    root.setCid("");
                    root.setOpenedState(-1);
                    root.setName(getString(R.string.comment_root_folder));
                    allNoteBooks.add(0, root);
                }
                return allNoteBooks;
            }
        });
        noteBookTask.enqueueWithLifecycle(this, new TaskCallback<ArrayList<NoteBook>>() {
            @Override
            public void onComplete(ArrayList<NoteBook> allNoteBooks) {
                if (ImageLoader2.isActivityDestroyed(context)) {
                    return;
                }
                if (allNoteBooks != null && allNoteBooks.size() > 0) {
                    titleView.setClickable(true);
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                                0, R.drawable.blue_ic_down, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                                0, R.drawable.blue_ic_down, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                    CoverGuideManager.getInstance().notifyCoverDismissed();
                } else {
                    if (showCoverGuide) {
                        refreshNoteBooks();
                    }
                    titleView.setClickable(false);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * A given editor name wins: lesson plans always show a fixed title, and category 1 notes get
     * the notebook icon without the arrow. Without an editor name, the title comes from the
     * "title" argument through initTitleFromArg.
     */
    public final void initTitle() {
        if (!TextUtils.isEmpty(editorName)) {
            if (noteType == CommonConstants.LESSON_PLAN) {
                titleView.setText("教案");
            } else {
                titleView.setText(editorName);
                if (editingNote != null && editingNote.getCategory() == 1) {
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
                    }
                    titleView.setCompoundDrawablePadding(12);
                }
            }
        } else {
            initTitleFromArg(noteTitle);
        }
    }

    /**
     * With no title argument, it looks up the note's own notebook. That lookup replaces any
     * notebook passed in when the note has a notebook cid. During the first call from
     * onActivityCreated the editor doesn't exist yet, so the setNoteBook calls here are skipped.
     * It always ends by binding the title click with the cover guide enabled.
     */
    public final void initTitleFromArg(String title) {
        if (TextUtils.isEmpty(title)) {
            if (editingNote != null && !TextUtils.isEmpty(editingNote.getNotebookCid())) {
                noteBook = noteBookDao.getByLocalId(editingNote.getNotebookCid());
            }
            // 笔记所在目录是合集的子目录
            if (noteBook != null && noteBook.getCategory() == 6) {
                // The note's notebook becomes the child, its parent the collection, and noteBook
                // the collection's parent (or the root), and the folder is locked. Without a
                // collection the child stays set but the folder remains changeable.
                childNoteBook = noteBook;
                if (!TextUtils.isEmpty(childNoteBook.getPcid())) {
                    hejiNoteBook = noteBookDao.getByLocalId(noteBook.getPcid());
                }
                if (hejiNoteBook != null) {
                    canChangeFolder = false;
                    String parentId = hejiNoteBook.getPcid();
                    if (TextUtils.isEmpty(parentId)) {
                        noteBook = null;
                    } else {
                        noteBook = noteBookDao.getByLocalId(parentId);
                    }
                }
                if (editorFragment != null) {
                    editorFragment.setNoteBook(childNoteBook);
                }
            } else {
                if (editorFragment != null) {
                    editorFragment.setNoteBook(noteBook);
                }
            }
            titleView.setTextColor(0xFF333333);
            refreshTitleFromBook();
        } else {
            titleView.setText(title);
            if (editorFragment != null) {
                editorFragment.setNoteBook(noteBook);
            }
        }
        bindTitleClick(true);
    }

    /**
     * 主要view初始化
     */
    public void bindViews(View view) {
        // Binds toolbar views and the cover. The cooperate action starts hidden and done visible,
        // and this fragment registers as cover dismiss listener; onDestroy removes that
        // registration.
        editLayout = view.findViewById(R.id.ll_edit_layout);
        loadingView = view.findViewById(R.id.loading_view);
        tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.note_saving);
        coverView = view.findViewById(R.id.rlcover);
        tvCoverTitle3 = (TextView) view.findViewById(R.id.tvTitle3);
        tvCoverTitle4 = (TextView) view.findViewById(R.id.tvTitle4);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        cooperateAction = toolbar.getRightAction();
        doneAction = toolbar.getRightAction2();
        toolbar.setOnActionClickListener(actionClickListener);
        leftAction.setVisibility(View.VISIBLE);
        cooperateAction.setText(R.string.comment_cooperate);
        cooperateAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        cooperateAction.setVisibility(View.GONE);
        doneAction.setText(R.string.commen_done);
        doneAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        doneAction.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
        coverView.setOnClickListener(this);
        CoverGuideManager.getInstance().setDismissListener(this);
    }

    /**
     * Posts a new lesson plan to the course folder. The folder id is the folder's aid as a string,
     * or "" with share type 1 when no folder was given. Result 1 marks the note's status, uploads
     * it, returns the server data and broadcasts a refresh.
     */
    public final void publishToClass(Note note) {
        String folderId = classFolder == null ? "" : "" + classFolder.getAid();
        NoteApiCalls.saveCourseNote(activity, courseId, folderId, note.getTitle(),
                note.getEditorData().getContent(), classFolder == null ? 1 : classFolder.getShareType(),
                new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> dataResource2) {
                        if (!dataResource2.isLoading()) {
                            if (dataResource2.isSuccess()) {
                                setSaveButtonEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                TData<String> data = dataResource2.data;
                                if (data.getResult() != 1) {
                                    CxToast.makeText(activity, data.getErrorMsg()).show();
                                    return;
                                }
                                noteDao.updateNoteStatus(editingNote);
                                NoteDataManager.getInstance(context).uploadNoteByCid(editingNote.getCid(), null);
                                Intent intent = new Intent();
                                intent.putExtra("data", data.getData());
                                activity.setResult(Activity.RESULT_OK, intent);
                                EventBus.getDefault().post(new NotesAndBooks(null, null));
                                if (onEndEditListener != null) {
                                    onEndEditListener.onEndEdit();
                                } else {
                                    activity.finish();
                                }
                            } else if (dataResource2.isError()) {
                                setSaveButtonEnabled(true);
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(activity, dataResource2.throwable.getMessage()).show();
                            }
                        }
                    }
                });
    }

    /**
     * 有没有未完成上传的语音或视频附件
     */
    public final boolean hasUnfinishedAttachments(EditorData ed) {
        // Example: a type 26 attachment with a voice payload whose second object id is empty
        // returns true, and so does a type 29 one with an empty video id. Entries whose payload is
        // null are ignored, and an empty or null list returns false.
        ArrayList<Attachment> attachments = ed.getAttachmentList();
        if (attachments != null && !attachments.isEmpty()) {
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
        }
        return false;
    }

    /**
     * Callback that replaces finishing the activity on success paths, so an embedding screen can
     * react when editing ends.
     */
    public interface OnEndEditListener {
        void onEndEdit();
    }
}
